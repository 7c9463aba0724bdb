/*
 * Coroutine body that completes a sound choice on DetailsActivity once it is known whether the
 * file can be reached. If the sound is accessible, it is stored in the activity's view model and
 * its title is shown. Otherwise the failure is logged to Crashlytics with the sound URL, and an
 * alert with a single OK button is shown without touching the view model.
 */
package app.alarm.ui;

import android.app.AlertDialog;

import alarm.AlarmSound;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelsalor.alarmclock.activity.DetailsActivity;

public final class FileAccessCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final AlarmSound alarm;
    public final boolean enabled;
    public final DetailsActivity activity;

    public FileAccessCoroutine(boolean z, AlarmSound sound, DetailsActivity detailsActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.enabled = z;
        this.alarm = sound;
        this.activity = detailsActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke builds a fresh copy through create and runs it straight away, with Unit as the
        // result it resumes from.
        return ((FileAccessCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // create copies all three captured values into a new instance bound to the given
        // continuation.
        AlarmSound sound = this.alarm;
        return new FileAccessCoroutine(this.enabled, sound, this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        boolean accessible = this.enabled;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        DetailsActivity detailsActivity = this.activity;
        AlarmSound sound = this.alarm;
        if (!accessible) {
            FirebaseCrashlytics.getInstance().log("Selected sound file is not accessible: " + sound.getUrl());
            new AlertDialog.Builder(detailsActivity).setTitle("Файл недоступен").setMessage("Выбранный аудиофайл недоступен. Возможно, файл был перемещен или удален. Выберите другой файл.").setPositiveButton("OK", new DialogDismissListener(0)).show();
            return unit;
        }
        detailsActivity.getViewModel().setSound(sound);
        detailsActivity.showSoundTitle(sound.getTitle());
        return unit;
    }
}
