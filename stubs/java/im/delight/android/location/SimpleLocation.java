// Stand-in for the unserved library im.delight.android:android-simple-location, written from the
// app's calls: the app only declares fields of this type, so the class is empty.
package im.delight.android.location;

public class SimpleLocation {
}
