/*
 * Stand-in for the comments server (part of server/LocalServer): GET /comments/<landscape> answers the
 * landscape's comments, from the data file comments/<landscape>.json and those posted since (an empty
 * list when it has none); POST /comments/<landscape> with the author, the text and, for a reply, the
 * parentId of the comment it answers keeps the comment with the others, a reply after its comment's thread.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentsHandler implements LocalServer.Handler {
    private final Map<String, JSONArray> kept = new HashMap<>();

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Request request) throws IOException {
        String id = request.path.substring("/comments/".length());
        if (!id.matches("[\\w.-]+")) {
            return null;
        }
        try {
            JSONArray comments = kept.get(id);
            if (comments == null) {
                byte[] data = LocalServer.data("comments/" + id + ".json");
                comments = new JSONArray(data == null ? "[]" : new String(data, StandardCharsets.UTF_8));
                kept.put(id, comments);
            }
            if ("GET".equals(request.method)) {
                return LocalServer.Response.json(comments.toString());
            }
            if (!"POST".equals(request.method)) {
                return null;
            }
            JSONObject posted = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
            JSONObject comment = new JSONObject().put("id", id + "-" + (comments.length() + 1))
                    .put("author", posted.getString("author")).put("text", posted.getString("text"));
            String parentId = posted.optString("parentId", null);
            int at = comments.length();
            for (int i = 0; i < comments.length() && parentId != null; i++) {
                JSONObject other = comments.getJSONObject(i);
                if (parentId.equals(other.getString("id")) || parentId.equals(other.optString("parentId"))) {
                    at = i + 1;
                }
            }
            comment.put("parentId", parentId);
            for (int i = comments.length(); i > at; i--) {
                comments.put(i, comments.get(i - 1));
            }
            comments.put(at, comment);
            return LocalServer.Response.json(comment.toString());
        } catch (JSONException e) {
            return new LocalServer.Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
