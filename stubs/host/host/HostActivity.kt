// Stand-in for the uni-app host's main screen (the launcher activity): it hands UTSAndroid itself
// as the current activity while it lives.
package host

import android.app.Activity
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.setUniActivity(this)
    }

    override fun onDestroy() {
        if (UTSAndroid.getUniActivity() === this) UTSAndroid.setUniActivity(null)
        super.onDestroy()
    }
}
