/*
 * Client for the radio backend's GET endpoints. Each method builds an ApiRequest, most of them
 * through page for offset and limit, and ApiRequest.envelope maps every JSON item through a
 * per-type lambda. The top endpoint returns two sections, and each becomes its own ResultModel
 * inside a TopRadioModel. Podcast episodes come from the podcast's own feed URL instead, and a
 * pull parser turns the feed into RadioModel entries marked as podcasts. Countries and genres
 * always ask for the first 200 entries.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.zensarel.radiofmapp.model.CountryModel;
import com.zensarel.radiofmapp.model.GenreModel;
import com.zensarel.radiofmapp.model.PodCastModel;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.model.TopRadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

public class RadioApi {

    public static ResultModel<TopRadioModel> getTopRadios(Context context, int limit) {
        // Both section objects are required: getJSONObject throws JSONException when either key is
        // missing.
        return new ApiRequest("GET", "top").add("limit", limit).execute(ApiRequest.envelope(o -> {
            TopRadioModel model = new TopRadioModel();
            model.setListEditorChoices(section(o.getJSONObject("editor_choice")));
            model.setListNewReleases(section(o.getJSONObject("new_release")));
            return model;
        }));
    }

    public static ResultModel<RadioModel> getLiveRadios(Context context, int offset, int count) {
        return radios(page("radios", offset, count));
    }

    // topType: "editor" or "new_release"
    public static ResultModel<RadioModel> getRadiosByTopType(Context context, String topType, int offset, int count) {
        return radios(page("top/" + topType, offset, count));
    }

    public static ResultModel<RadioModel> getRadiosByGenre(long genreId, int offset, int count) {
        return radios(page("radios", offset, count).add("genre_id", genreId));
    }

    public static ResultModel<RadioModel> searchRadios(String query, int offset, int count) {
        return radios(page("radios/search", offset, count).add("q", query));
    }

    public static ResultModel<RadioModel> getCloudFavorites(Context context, int offset, int count) {
        return radios(page("favorites", offset, count).add("user_id", SettingManager.getUserId(context)));
    }

    public static ResultModel<PodCastModel> getPodcasts(int offset, int count, boolean isTrending, String query) {
        // Trending requests and empty queries pass null for q, so only a real search sends the
        // text.
        ApiRequest request = page("podcasts", offset, count).add("q", isTrending || TextUtils.isEmpty(query) ? null : query);
        return request.execute(ApiRequest.envelope(o -> {
            PodCastModel model = new PodCastModel();
            model.setId(o.getLong("id"));
            model.setName(o.optString("name"));
            model.setAuthor(o.optString("author"));
            model.setArtWork(o.optString("art"));
            model.setFeedUrl(o.optString("feed"));
            return model;
        }));
    }

    public static ResultModel<RadioModel> getPodcastEpisodes(PodCastModel podcast) {
        // The feed URL is used as the request path; String.valueOf turns a null URL into the text
        // "null" instead of throwing.
        return new ApiRequest("GET", String.valueOf(podcast.getFeedUrl()))
                .execute((code, body) -> code != 200 ? new ResultModel<>(code, "") : parseFeed(podcast, body));
    }

    public static ResultModel<CountryModel> getCountries() {
        return page("countries", 0, 200).execute(ApiRequest.envelope(o -> {
            CountryModel model = new CountryModel();
            model.setId(o.getLong("id"));
            model.setName(o.optString("name"));
            model.setCode(o.optString("code"));
            return model;
        }));
    }

    public static ResultModel<GenreModel> getGenres() {
        return page("genres", 0, 200).execute(ApiRequest.envelope(o -> {
            GenreModel model = new GenreModel();
            model.setId(o.getLong("id"));
            model.setName(o.optString("name"));
            model.setArtWork(o.optString("art"));
            return model;
        }));
    }

    private static ApiRequest page(String path, int offset, int count) {
        // Every paged call shares these two parameter names, offset and limit.
        return new ApiRequest("GET", path).add("offset", offset).add("limit", count);
    }

    private static ResultModel<RadioModel> radios(ApiRequest request) {
        return request.execute(ApiRequest.envelope(RadioApi::radio));
    }

    private static RadioModel radio(JSONObject o) throws JSONException {
        RadioModel model = new RadioModel();
        // id is required and getLong throws when it is absent; the other fields fall back to empty
        // strings through optString.
        model.setId(o.getLong("id"));
        model.setName(o.optString("name"));
        model.setTags(o.optString("tags"));
        model.setPath(o.optString("link"));
        model.setArtWork(o.optString("art"));
        return model;
    }

    // status -1 (editor's choice) or -2 (new releases), msg = the section title
    private static ResultModel<RadioModel> section(JSONObject o) throws JSONException {
        ResultModel<RadioModel> result = new ResultModel<>(o.getInt("status"), o.optString("msg"));
        // The data array is required; getJSONArray throws when it is missing.
        result.setListModels(ApiRequest.list(o.getJSONArray("data"), RadioApi::radio));
        return result;
    }

    private static ResultModel<RadioModel> parseFeed(PodCastModel podcast, String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, a prefixed name such as itunes:duration arrives as the literal tag
        // name that the loop compares.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        ArrayList<RadioModel> list = new ArrayList<>();
        RadioModel model = null;
        // A model exists only between an item's start and end tags, so the channel's own title and
        // other tags outside items are skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
                model = new RadioModel();
                // Each episode borrows the podcast's artwork and shows the podcast name where
                // stations show tags.
                model.setPodCast(true);
                model.setArtWork(podcast.getArtWork());
                model.setTags(podcast.getName());
            } else if (event == XmlPullParser.END_TAG && "item".equals(tag) && model != null) {
                // Items without an enclosure URL are dropped.
                if (model.getPath() != null) list.add(model);
                model = null;
            } else if (event == XmlPullParser.START_TAG && model != null) {
                if ("title".equals(tag)) model.setName(parser.nextText().trim());
                else if ("guid".equals(tag)) model.setId(idOf(parser.nextText()));
                else if ("itunes:duration".equals(tag)) model.setDuration(secondsOf(parser.nextText()) * 1000);
                else if ("enclosure".equals(tag)) model.setPath(parser.getAttributeValue(null, "url"));
            }
        }
        // The status is 200 even when the feed had no usable items.
        ResultModel<RadioModel> result = new ResultModel<>(200);
        result.setListModels(list);
        return result;
    }

    // the number in the guid (e.g. "episode-101" gives 101)
    private static long idOf(String guid) {
        // Non-digits are stripped, and at most the last 18 digits are parsed, so the value always
        // fits in a long. A guid with no digits falls back to its hashCode read as unsigned 32
        // bits.
        String digits = guid.replaceAll("\\D", "");
        if (digits.isEmpty()) return guid.hashCode() & 0xffffffffL;
        return Long.parseLong(digits.substring(Math.max(0, digits.length() - 18)));
    }

    // "90", "1:30" or "0:01:30"
    private static long secondsOf(String text) {
        long seconds = 0;
        try {
            // Each part multiplies the running total by 60: "1:30" gives 1*60+30=90 and "0:01:30"
            // gives (0*60+1)*60+30=90. Any part that is not a number makes the whole result 0.
            for (String part : text.trim().split(":")) seconds = seconds * 60 + Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
