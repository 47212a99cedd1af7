// Stand-in for Play in-app review's ReviewInfo (the store's review is not rebuilt).
package com.google.android.play.core.review;

public class ReviewInfo {
}
