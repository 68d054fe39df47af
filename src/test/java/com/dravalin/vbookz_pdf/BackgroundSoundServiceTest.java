/*
 * Drives BackgroundSoundService through Robolectric and watches its private MediaPlayer's shadow:
 * volume on start, a repeated start, and release after destroy.
 */
package com.dravalin.vbookz_pdf;

import static com.dravalin.vbookz_pdf.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.dravalin.vbookz_pdf.service.BackgroundSoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/** The shelf music starts silent, fades in over about 0.5 s, and fades out before it is released. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSoundServiceTest {

    @Test
    public void musicFadesInAndFadesOutOnDestroy() {
        // Every media source reports 1000 ms of audio and no preparation delay, so the player can
        // start right away.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<BackgroundSoundService> service =
                Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1);
        // The player is read from the service's mediaPlayer field by reflection.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(service.get(), "mediaPlayer"));
        long start = System.currentTimeMillis();
        assertEquals(State.STARTED, player.getState());
        assertTrue(player.getLeftVolume() < 0.5f);
        waitUntil(() -> player.getLeftVolume() == 1f);
        // Full volume must take at least 400 ms to reach.
        assertTrue(System.currentTimeMillis() - start >= 400);
        // A second start command must not restart the fade.
        service.startCommand(0, 2);
        assertEquals(1f, player.getLeftVolume(), 0f);
        service.destroy();
        // Destroy leaves the player playing while it fades; it ends only after the volume reaches
        // 0.
        assertEquals(State.STARTED, player.getState());
        waitUntil(() -> player.getState() == State.END);
        assertEquals(0f, player.getLeftVolume(), 0f);
    }
}
