// Stand-in for androidx.mediarouter's MediaRouteButton, which no registry here serves: a plain
// button with a word on it. CastButtonFactory gives it its tap.
package androidx.mediarouter.app

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class MediaRouteButton(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        text = "CAST"
        setPadding(24, 24, 24, 24)
    }
}
