// Stand-in for the uni-app host's application: when it starts it hands UTSAndroid its context.
package host

import android.app.Application
import io.dcloud.uts.UTSAndroid

class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        UTSAndroid.setAppContext(this)
    }
}
