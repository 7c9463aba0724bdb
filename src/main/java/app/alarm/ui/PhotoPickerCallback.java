/*
 * Result callback for SelectBgActivity's media picker. For a picked image, kind 0 launches
 * applyThemeBackground and any other kind launches loadThemeBackground, both in the activity's
 * lifecycle scope. A null URI is only logged.
 */
package app.alarm.ui;

import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.pelsalor.alarmclock.activity.SelectBgActivity;

public final class PhotoPickerCallback implements ActivityResultCallback<Uri> {
    public final SelectBgActivity activity;
    public final int kind;

    public PhotoPickerCallback(SelectBgActivity selectBgActivity, int i) {
        this.kind = i;
        this.activity = selectBgActivity;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        SelectBgActivity selectBgActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Both kinds treat a null result the same way: a log line and an early return,
                // with no coroutine started.
                if (uri != null) {
                    Log.d("PhotoPicker", "Selected URI: " + uri);
                    // The lifecycle scope cancels the coroutine when the activity is destroyed, so
                    // the background work does not outlive the screen.
                    kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(selectBgActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                            kotlinx.coroutines.CoroutineStart.DEFAULT,
                            (scope, continuation) -> ApplyThemeBackgroundCoroutineKt.applyThemeBackground(selectBgActivity, uri, continuation));
                    return;
                }
                Log.d("PhotoPicker", "No media selected");
                return;
            default:
                if (uri != null) {
                    Log.d("PhotoPicker", "Selected URI: " + uri);
                    // Same flow as kind 0; only the coroutine that is launched differs.
                    kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(selectBgActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                            kotlinx.coroutines.CoroutineStart.DEFAULT,
                            (scope, continuation) -> LoadThemeBackgroundCoroutineKt.loadThemeBackground(selectBgActivity, uri, continuation));
                    return;
                }
                Log.d("PhotoPicker", "No media selected");
                return;
        }
    }
}
