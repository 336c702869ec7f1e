// Stand-in for Google Play services' advertising-id service (the binder behind the bind intent
// "com.google.android.gms.ads.identifier.service.START"): answers the device's advertising id.
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

public class AdvertisingIdService extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /** One id per device (process), as Play services keeps one until the user resets it. */
    public static final String ID = UUID.randomUUID().toString();
    /** Only tests set this: the service then answers with this error instead of the id. */
    public static volatile String failure;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        // Only code 1, the id, is answered; Play services also answers the limit-ad-tracking
        // query, which goes unhandled here.
        if (code != 1) {
            return false;
        }
        if (failure != null) {
            reply.writeException(new IllegalStateException(failure));
        } else {
            reply.writeNoException();
            reply.writeString(ID);
        }
        return true;
    }
}
