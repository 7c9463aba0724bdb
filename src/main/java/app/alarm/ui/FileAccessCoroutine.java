package app.alarm.ui;

import android.app.AlertDialog;

import alarm.AlarmSound;
import com.pelsalor.alarmclock.activity.DetailsActivity;

/**
 * Applies the chosen sound only when its file was found accessible. Otherwise it logs the path and
 * shows an error dialog, and the current sound stays unchanged.
 */
public final class FileAccessCoroutine extends r9.i_2 implements y9.p_2 {
    public final AlarmSound alarm;
    public final boolean enabled;
    public final DetailsActivity activity;

    public FileAccessCoroutine(boolean z, AlarmSound sound, DetailsActivity detailsActivity, p9.c continuation) {
        super(2, continuation);
        this.enabled = z;
        this.alarm = sound;
        this.activity = detailsActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the ads coroutines, invoke returns whatever invokeSuspend returns.
        return ((FileAccessCoroutine) create((ka.z_2) obj, (p9.c) obj2)).invokeSuspend(l9.w_2.a);
    }

    @Override
    public final p9.c create(Object obj, p9.c continuation) {
        AlarmSound sound = this.alarm;
        return new FileAccessCoroutine(this.enabled, sound, this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.c.p(obj);
        boolean accessible = this.enabled;
        l9.w_2 unit = l9.w_2.a;
        DetailsActivity detailsActivity = this.activity;
        AlarmSound sound = this.alarm;
        // An inaccessible file returns early, so neither setSound nor the title update runs.
        if (!accessible) {
            b4.d_2.a().b("Selected sound file is not accessible: " + sound.getPath());
            new AlertDialog.Builder(detailsActivity).setTitle("Файл недоступен").setMessage("Выбранный аудиофайл недоступен. Возможно, файл был перемещен или удален. Выберите другой файл.").setPositiveButton("OK", new DialogDismissListener(0)).show();
            return unit;
        }
        // The sound is stored in the view model before its title is shown.
        detailsActivity.getViewModel().setSound(sound);
        detailsActivity.showSoundTitle(sound.getTitle());
        return unit;
    }
}
