package lk.bhasha.iraj.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.iraj.models.NewsFeed;

/**
 * Fetches the news posts, with the logged-in user's likes. Result: {list or null}.
 */
public class GetNewsFeeds extends ServerAsync {

    public GetNewsFeeds(Context context, int requestCode) {
        super(context, requestCode);
    }

    @Override
    protected Object[] doInBackground(String... strings) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(mContext.getSharedPreferences("iraj", Context.MODE_PRIVATE).getInt("user_id", 0)));
        ArrayList<NewsFeed> feeds = fetchList("news_feed", params, new TypeToken<ArrayList<NewsFeed>>() {
        }.getType(), new Gson());
        return new Object[]{feeds};
    }
}
