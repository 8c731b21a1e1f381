package core.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.app.core.App

/**
 * The app's one short toast; the other toast helpers hand on to it. Safe to call from any thread.
 */
object ToastUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun show(msg: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { show(msg) }
        }
    }
}
