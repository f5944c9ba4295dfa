// Part of the stand-in for the app's servers (stubs/server): the map screen's notification list.
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * service.example/api/1.0/notification/list.json, which the map screen posts user_id and
 * district_id to: {@code data} holds the surveys this user has sent (srv_surveys), each with the
 * fields that MainMapActivity stores in notify.notification_data12, and {@code notifications} the
 * messages for this user (srv_notifications).
 */
final class NotificationRoutes {

    /** Where the report files of a survey are served. */
    static final String REPORTS = "https://survey.example/api/1.0/survey/";

    /**
     * The fields come from the main sheet of the posted data (the object with sheet_type "main",
     * built by OfflineDataReader.getMainSheet): it sends the district name under "month", the
     * block name under "season", the structure under "structure", the other structure under
     * "form_id" and the time of the form under "mydate". It carries no village, recommendation or
     * site name, so those are empty.
     */
    private static final String SURVEYS = "WITH m AS (SELECT s.*, (SELECT value FROM json_each("
            + "CASE WHEN json_valid(s.data) THEN s.data ELSE '[]' END) WHERE CASE WHEN type = 'object'"
            + " THEN json_extract(value, '$.sheet_type') END = 'main') AS main FROM srv_surveys s WHERE s.user_id = ?)"
            + " SELECT id, coalesce(json_extract(main, '$.month'), '') AS strDistrict,"
            + " coalesce(json_extract(main, '$.season'), '') AS strBlock, '' AS strVillage,"
            + " coalesce(json_extract(main, '$.structure'), '') AS strStructureType,"
            + " coalesce(json_extract(main, '$.form_id'), '') AS strStructureOther, '' AS strRecommendation,"
            + " approve_status, reject_reason, coalesce(json_extract(main, '$.mydate'), received_at) AS survey_date,"
            + " '' AS location_site_name FROM m ORDER BY id";

    private NotificationRoutes() {
    }

    static void define() {
        StubServer.route("POST", "/api/1.0/notification/list.json", NotificationRoutes::list, StubServer.SERVICE);
    }

    private static StubServer.Resp list(StubServer.Req r) {
        Map<String, Object> account = StubServer.row("SELECT id FROM srv_accounts WHERE id = ?", r.param("user_id"));
        if (account == null) {
            return StubServer.json(200, StubServer.obj("status", "error", "msg", "No account with id " + r.param("user_id")));
        }
        List<Object> surveys = new ArrayList<>();
        for (Map<String, Object> s : StubServer.rows(SURVEYS, String.valueOf(account.get("id")))) {
            s.put("pdf_url", REPORTS + s.get("id") + "/report.pdf");
            s.put("xl_url", REPORTS + s.get("id") + "/report.csv");
            surveys.add(s);
        }
        List<Object> notifications = new ArrayList<>(StubServer.rows("SELECT id, notify_text, notify_date"
                + " FROM srv_notifications WHERE user_id IS NULL OR user_id = ? ORDER BY notify_date, id", account.get("id")));
        return StubServer.json(200, StubServer.obj("status", "success",
                "msg", surveys.size() + " surveys, " + notifications.size() + " notifications",
                "data", surveys, "notifications", notifications));
    }
}
