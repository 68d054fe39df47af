// Stand-in for the Acapela TTS engine SDK (acattsandroid), which can't be had here.
package com.acapelagroup.android.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Engine stand-in: makes no sound. speak() reports each word as event 2 (offset, length) on the
 * main looper, one word per 60000/wpm ms, then event 7; stop() reports event 7 at once. Voices are
 * the *.voice files (properties with language=) found below the folders given to getVoicesList.
 */
public class acattsandroid {

    public interface iTTSEventsCallback {
        void ttsevents(long event, long a1, long a2, long a3, long a4);
    }

    private static final Pattern WORD = Pattern.compile("\\S+");

    private final iTTSEventsCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, File> voices = new LinkedHashMap<String, File>();
    private String language;
    private float wpm = 100;
    private Utterance current;
    private long user, password;
    private String license;

    public acattsandroid(Context context, iTTSEventsCallback callback, String unused) {
        this.callback = callback;
    }

    public int setLicense(long user, long password, String license) {
        this.user = user;
        this.password = password;
        this.license = license;
        return 0;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** Names (file name without .voice) of the voices below the given folders, sorted per folder. */
    public synchronized String[] getVoicesList(String[] dirs) {
        voices.clear();
        for (String dir : dirs) {
            collect(new File(dir));
        }
        return voices.keySet().toArray(new String[0]);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f);
            } else if (f.getName().endsWith(".voice")) {
                String name = f.getName().substring(0, f.getName().length() - 6);
                if (!voices.containsKey(name)) voices.put(name, f);
            }
        }
    }

    /** Loads a voice from the last getVoicesList result: 0, or -1 (nothing changes) if not listed. */
    public synchronized int load(String voiceName) {
        File f = voices.get(voiceName);
        if (f == null) return -1;
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(f);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return -1;
        }
        language = p.getProperty("language");
        return 0;
    }

    /** Language of the loaded voice, null before a voice is loaded. */
    public synchronized String getLanguage() {
        return language;
    }

    /** Replaces any speech in progress (without an event) and starts reading text word by word. */
    public int speak(String text) {
        List<int[]> words = new ArrayList<int[]>();
        Matcher m = WORD.matcher(text == null ? "" : text);
        while (m.find()) {
            words.add(new int[]{m.start(), m.end() - m.start()});
        }
        synchronized (this) {
            handler.removeCallbacksAndMessages(null);
            current = new Utterance(words);
            handler.post(current);
        }
        return 0;
    }

    public int stop() {
        synchronized (this) {
            handler.removeCallbacksAndMessages(null);
            current = null;
        }
        callback.ttsevents(7, 0, 0, 0, 0);
        return 0;
    }

    public synchronized boolean isSpeaking() {
        return current != null;
    }

    /** Clamped to 50..250 words per minute; applies from the next word on. */
    public synchronized int setSpeechRate(float wordsPerMinute) {
        wpm = Math.max(50, Math.min(250, wordsPerMinute));
        return 0;
    }

    private final class Utterance implements Runnable {
        private final List<int[]> words;
        private int next;

        Utterance(List<int[]> words) {
            this.words = words;
        }

        @Override
        public void run() {
            int[] word = null;
            synchronized (acattsandroid.this) {
                if (current != this) return;
                if (next < words.size()) {
                    word = words.get(next++);
                    handler.postDelayed(this, (long) (60000 / wpm));
                } else {
                    current = null;
                }
            }
            if (word != null) {
                callback.ttsevents(2, word[0], word[1], 0, 0);
            } else {
                callback.ttsevents(7, 0, 0, 0, 0);
            }
        }
    }
}
