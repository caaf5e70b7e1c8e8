package lk.bhasha.iraj.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.iraj.models.AudioFeed;

/**
 * Fetches the audio tracks and, when allowed, saves them in "audio_feed". Result: {list or null}.
 */
public class GetAudioFeed extends ServerAsync {
    private boolean allowSavingFeed;

    public GetAudioFeed(Context context, boolean allowSavingFeed) {
        super(context, 0);
        this.allowSavingFeed = allowSavingFeed;
    }

    @Override
    protected Object[] doInBackground(String... strings) {
        ArrayList<AudioFeed> feeds = fetchList("audio_feed", new HashMap<String, String>(),
                new TypeToken<ArrayList<AudioFeed>>() {
                }.getType(), new Gson());
        if (feeds != null && allowSavingFeed) {
            AppHandler.writeOnFile(mContext, "audio_feed", feeds);
        }
        return new Object[]{feeds};
    }
}
