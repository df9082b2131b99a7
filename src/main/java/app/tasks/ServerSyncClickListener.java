/*
 * Click handler shared by two screens, chosen by kind. Kind 0 starts a history sync from
 * HistoryActivity, with payload as the pressed button. Any other kind plays a preview tone on
 * SoundSettingsActivity, with payload as the SoundType.
 */
package app.tasks;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.ui.HistoryActivity;
import pl.sybebex.sartrack.ui.SoundSettingsActivity;
import sound.SoundPlayer;
import sound.SoundType;
import sound.TonePlayer;

public final class ServerSyncClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity owner;
    public final Object payload;

    public ServerSyncClickListener(AppCompatActivity owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppCompatActivity owner = this.owner;
        Object payload = this.payload;
        switch (this.kind) {
            case 0:
                HistoryActivity historyActivity = (HistoryActivity) owner;
                // Without a device context the sync is refused with a short toast, and no request
                // is launched.
                if (historyActivity.appRegistry().session.deviceContext() == null) {
                    Toast.makeText(historyActivity, "Dostępne po dołączeniu do akcji (z zasięgiem).", Toast.LENGTH_SHORT).show();
                } else {
                    Button button = (Button) payload;
                    // The button is disabled before launching so repeated clicks cannot start a
                    // second sync; HistorySyncTask receives the same button.
                    button.setEnabled(false);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(historyActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HistorySyncTask(historyActivity, button));
                }
                break;
            default:
                SoundType soundType = (SoundType) payload;
                // The stored volume defaults to 0.9 when the "volume" key is absent.
                float volume = ((SoundSettingsActivity) owner).getSharedPreferences("sounds", Context.MODE_PRIVATE).getFloat("volume", 0.9f);
                // Each click plays its tone on a new thread, keeping playback off the UI thread.
                new Thread(new TonePlayer(soundType, volume)).start();
                break;
        }
    }
}
