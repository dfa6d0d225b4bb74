/*
 * Passes results sent through a ResultReceiver on to one replaceable listener; when a Handler is
 * given, onReceiveResult runs on that handler's thread.
 */
package app.sync.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResultCallbackReceiver extends ResultReceiver {
  private ResultListener listener = null;
  
	public ResultCallbackReceiver(Handler handler) {
		super(handler);
	}

	public void setListener(ResultListener listener) {
    this.listener = listener;
  }
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
	  // Results that arrive before setListener is called, or while the listener is null, are
	  // dropped.
	  if (null != listener) {
	    listener.onResult(resultCode, resultData);
	  }
	}

  public interface ResultListener {
    
    void onResult(int resultCode, Bundle resultData);
    
  }
}
