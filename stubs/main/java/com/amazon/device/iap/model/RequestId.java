// Stand-in for Amazon In-App Purchasing's RequestId: names one request; its answer carries the same object.
package com.amazon.device.iap.model;

public final class RequestId {
}
