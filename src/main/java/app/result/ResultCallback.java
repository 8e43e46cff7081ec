/*
 * A Binder interface that carries one call, an int result code plus a Bundle, between processes.
 * asInterface gives back the local stub when the binder belongs to this process, and wraps it in a
 * proxy otherwise. The proxy packs the call into a one-way transaction. The stub checks the token,
 * unpacks the values and calls onReceiveResult.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
   /**
    * The proxy writes this as the interface token and the stub's enforceInterface compares against
    * it, so both sides must build the same string.
    */
   String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

   void onReceiveResult(int resultCode, Bundle resultData);

   public abstract static class ResultCallbackStub extends Binder implements ResultCallback {
      public ResultCallbackStub() {
         // Registering here is what lets queryLocalInterface in asInterface find this object
         // within the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      public static ResultCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local hit is returned as is, so calls in the same process skip parcelling
            // entirely.
            if (iInterface != null && iInterface instanceof ResultCallback) {
               return (ResultCallback)iInterface;
            }
            return new ResultCallbackProxy(binder);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         String descriptor = DESCRIPTOR;
         // The user call range; only those codes carry an interface token to check.
         if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
         }

         // Answered with the descriptor and no token check.
         if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
         } else if (code != IBinder.FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
         } else {
            int resultCode = data.readInt();
            // The Bundle may be null, because writeTypedObject on the sending side records whether
            // an object is present.
            Bundle bundle = data.readTypedObject(Bundle.CREATOR);
            this.onReceiveResult(resultCode, bundle);
            return true;
         }
      }

      public static class ResultCallbackProxy implements ResultCallback {
         /**
          * The remote binder that every call is sent through; asBinder returns it.
          */
         public IBinder binder;

         public ResultCallbackProxy(IBinder binder) {
            this.binder = binder;
         }

         @Override
         public IBinder asBinder() {
            return this.binder;
         }

         @Override
         public void onReceiveResult(int resultCode, Bundle resultData) {
            // Written in the order ResultCallbackStub.onTransact reads them; one-way, no reply.
            Parcel data = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(resultCode);
               data.writeTypedObject(resultData, 0);
               // With FLAG_ONEWAY the call returns without waiting for the remote onReceiveResult,
               // which is why the reply parcel is null.
               this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
               // The receiving side is gone; the result has nowhere to go.
            } finally {
               // Recycling in finally returns the parcel to the pool even when transact throws.
               data.recycle();
            }
         }
      }
   }
}
