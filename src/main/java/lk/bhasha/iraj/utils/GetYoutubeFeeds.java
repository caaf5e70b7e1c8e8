package lk.bhasha.iraj.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.models.YoutubeFeed;

/**
 * Fetches the YouTube items, saves them in "youtube_feed" for the next start and hands them to
 * Application for search. Result: {list or null}.
 */
public class GetYoutubeFeeds extends ServerAsync {

    public GetYoutubeFeeds(Context context) {
        super(context, 0);
    }

    @Override
    protected Object[] doInBackground(String... strings) {
        ArrayList<YoutubeFeed> feeds = fetchList("youtube_feed", new HashMap<String, String>(),
                new TypeToken<ArrayList<YoutubeFeed>>() {
                }.getType(), new Gson());
        if (feeds != null) {
            AppHandler.writeOnFile(mContext, "youtube_feed", feeds);
            ((Application) mContext.getApplicationContext()).setYoutubeFeeds(feeds);
        }
        return new Object[]{feeds};
    }
}
