/*
 * Reads the advertising id by binding to the Play services advertising-id service and making one
 * raw Binder call, without any client library. getGoogleAdId binds and then waits up to 5 seconds
 * on a one-slot queue for the binder that onServiceConnected hands over. It writes the interface
 * token, sends transaction code 1, reads the reply's exception header and then the id string. It
 * unbinds on every path.
 */
package com.cocos.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from Google Play services' advertising-id service. Blocks:
 * call it off the main thread.
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int GET_ID = 1;

    public static String getGoogleAdId(Context context) throws Exception {
        // Capacity 1: if onServiceConnected fires again after the first binder, offer fails on the
        // full queue instead of blocking the callback.
        LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
        // bindService returns false when nothing answers the intent, and then there is no
        // connection to unbind, so this throw comes before the try.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services' advertising-id service is missing");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = binders.poll(5, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services gave no advertising-id binder");
            }
            // The reply is read in the order the service writes it: first the exception header,
            // which readException throws from, then the id string.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(GET_ID, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            // The parcels go back to the pool and the service is unbound even after a timeout or a
            // remote failure.
            context.unbindService(connection);
        }
    }
}
