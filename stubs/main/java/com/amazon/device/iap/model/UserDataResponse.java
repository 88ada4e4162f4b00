// Stand-in for Amazon In-App Purchasing's UserDataResponse: the answer about the user (the providers read nothing of it).
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
