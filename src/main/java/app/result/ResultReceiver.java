/*
 * A Parcelable result receiver. The instance built with a Handler is the one that receives
 * results. When it is first written to a parcel, it creates a ReceiverStub and sends that binder.
 * A copy read back from a parcel holds a ResultCallback for that binder. Incoming calls reach
 * onReceiveResult, either directly or posted to the Handler.
 */
package app.result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
   public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
      @Override
      public ResultReceiver createFromParcel(Parcel in) {
         return new ResultReceiver(in);
      }

      @Override
      public ResultReceiver[] newArray(int size) {
         return new ResultReceiver[size];
      }
   };
   /**
    * True only for the Handler constructor; copies read from a parcel are false and have a null
    * handler.
    */
   public final boolean isLocal;
   public final Handler handler;
   /**
    * On the receiving instance this stays null until the first writeToParcel; on copies it is set
    * in the Parcel constructor.
    */
   public ResultCallback callback;

   /**
    * The original: results sent to its copies arrive at onReceiveResult, posted to the handler when
    * one is given.
    */
   public ResultReceiver(Handler handler) {
      this.isLocal = true;
      this.handler = handler;
   }

   public ResultReceiver(Parcel in) {
      this.isLocal = false;
      this.handler = null;
      // In the same process this is the original's ReceiverStub itself; otherwise it is a proxy. A
      // null binder leaves callback null.
      this.callback = ResultCallback.ResultCallbackStub.asInterface(in.readStrongBinder());
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // Holding the lock means concurrent writes create a single stub, so every parcel carries the
      // same binder. A copy already has a callback, so parcelling it again forwards the original
      // binder.
      synchronized (this) {
         if (this.callback == null) {
            this.callback = new ReceiverStub();
         }

         out.writeStrongBinder(this.callback.asBinder());
      }
   }

   /**
    * Does nothing by default; subclasses override it to act on results.
    */
   public void onReceiveResult(int resultCode, Bundle resultData) {
   }

   public class ReceiverStub extends ResultCallback.ResultCallbackStub {
      @Override
      public void onReceiveResult(int resultCode, Bundle resultData) {
         // With a handler, the result runs on the handler's thread. Without one, it runs on
         // whichever thread delivered the binder call.
         if (handler != null) {
            handler.post(new DeliverResult(resultCode, resultData));
         } else {
            ResultReceiver.this.onReceiveResult(resultCode, resultData);
         }

      }
   }

   public class DeliverResult implements Runnable {
      public final int resultCode;
      public final Bundle resultData;

      public DeliverResult(int resultCode, Bundle resultData) {
         this.resultCode = resultCode;
         this.resultData = resultData;
      }

      @Override
      public void run() {
         ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
      }
   }
}
