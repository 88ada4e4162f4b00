// Stand-in for the RuStore review SDK's ReviewInfo: one prepared review flow.
package ru.rustore.sdk.review;

public class ReviewInfo {
}
