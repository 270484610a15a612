package com.renrino.photonapplock.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ServiceLock;
import com.renrino.photonapplock.utils.Utils;
import com.tapjoy.TapjoyConnect;

//This activity is used as a starting Launcher Activity. It makes sure the lock service is running,
//connects to Tapjoy, and then launches ActivityIntro if the master account is not set up yet,
//otherwise ActivityLock for profile "0".
public class ActivityLoader extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The lock service is started only when it is not running already.
        if (!Utils.isMyServiceRunning(this)) {
            Intent i = new Intent(this, ServiceLock.class);
            startService(i);
        }

        TapjoyConnect.requestTapjoyConnect(this, Utils.tapjoyId, Utils.tapjoySecret);

        //show the intro until the master account is ready
        Bundle extras = new Bundle();
        Intent intent;
        // Until the master account is ready the intro runs; after that every launch goes to the
        // lock screen for profile "0".
        if (!MyData.isMasterAccountReady()) {
            intent = new Intent(this, ActivityIntro.class);
        } else {
            intent = new Intent(this, ActivityLock.class);
            intent.putExtra("profile", MyData.MASTER_PROFILE);
        }
        startActivity(intent);
        finish();
    }
}
