// Stand-in for the unserved library com.yuyakaido.android:card-stack-view, written from the app's
// calls: the app only declares a field of this type (its deck is internals.CardStackView), so the
// class is empty.
package com.yuyakaido.android.cardstackview;

public class CardStackView {
}
