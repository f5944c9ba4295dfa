// Part of the stand-in for the app's servers (StubServer): the survey server's uploads and reports, and the older upload's save-form.
package stub.server;

import static stub.server.StubServer.json;
import static stub.server.StubServer.now;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.route;
import static stub.server.StubServer.row;
import static stub.server.StubServer.rows;
import static stub.server.StubServer.str;
import static stub.server.StubServer.update;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * survey.example/api/1.0/survey/create.json (SavedForm3) stores each survey in srv_surveys; the
 * notification list points at its report.pdf and report.csv, served here. The older upload
 * (SavedForm) posts to /api/save-form on the http port, stored in srv_saved_forms.
 */
final class SurveyRoutes {

    static final String SURVEY = "survey.example";

    private SurveyRoutes() {
    }

    static void define() {
        route("POST", "/api/1.0/survey/create.json", SurveyRoutes::create, SURVEY);
        route("GET", "/api/1.0/survey/(\\d+)/report\\.pdf", r -> report(r, true), SURVEY);
        route("GET", "/api/1.0/survey/(\\d+)/report\\.csv", r -> report(r, false), SURVEY);
        route("POST", "/api/save-form", SurveyRoutes::saveForm, "127.0.0.1", "localhost");
    }

    /** data: a JSON array of the form's sheets, one of them the main sheet, whose user_id sent it. */
    private static StubServer.Resp create(StubServer.Req r) {
        String data = r.param("data");
        if (!"array".equals(row("SELECT json_type(CASE WHEN json_valid(?) THEN ? END) AS t", data, data).get("t"))) {
            return json(200, obj("status", "error", "msg", "data must be a JSON array of the form's sheets"));
        }
        Map<String, Object> main = row("SELECT json_extract(value, '$.user_id') AS user_id FROM json_each(?)"
                + " WHERE json_extract(value, '$.sheet_type') = 'main'", data);
        if (main == null) {
            return json(200, obj("status", "error", "msg", "data has no main sheet"));
        }
        String user = str(main.get("user_id"));
        if (row("SELECT id FROM srv_accounts WHERE id = ?", user) == null) {
            return json(200, obj("status", "error", "msg", "No account with id " + user));
        }
        update("INSERT INTO srv_surveys (user_id, data, received_at) VALUES (?, ?, ?)", user, data, now());
        return json(200, obj("status", "success", "msg", "Survey " + row("SELECT last_insert_rowid() AS id").get("id")
                + " received"));
    }

    /** The survey's answers, one per line: as a one-column-of-text PDF, or as CSV. */
    private static StubServer.Resp report(StubServer.Req r, boolean pdf) {
        Map<String, Object> s = row("SELECT s.*, a.name || ' ' || a.lname AS surveyor,"
                + " (SELECT json_extract(value, '$.formname') FROM json_each(s.data)"
                + "  WHERE json_extract(value, '$.sheet_type') = 'main') AS formname"
                + " FROM srv_surveys s LEFT JOIN srv_accounts a ON a.id = s.user_id WHERE s.id = ?", r.match.group(1));
        if (s == null) {
            return json(404, obj("status", "error", "msg", "No survey " + r.match.group(1)));
        }
        List<Map<String, Object>> answers = rows("SELECT a.key AS question_id, COALESCE(d.question, a.key) AS question,"
                + " a.value AS answer FROM json_each(?) e, json_each(CASE WHEN json_valid(json_extract(e.value,"
                + " '$.values_form')) THEN json_extract(e.value, '$.values_form') END) a"
                + " LEFT JOIN dynamic_ui d ON d.id = a.key AND d.language = 1 ORDER BY e.id, a.id", s.get("data"));
        StringBuilder csv = new StringBuilder("survey_id,formname,question_id,question,answer\r\n");
        List<String> lines = new ArrayList<>(List.of("Survey " + s.get("id") + ": " + str(s.get("formname")),
                "Surveyor: " + str(s.get("surveyor")), "Received: " + s.get("received_at"), ""));
        for (Map<String, Object> a : answers) {
            lines.add(a.get("question") + ": " + str(a.get("answer")));
            for (Object v : new Object[]{s.get("id"), s.get("formname"), a.get("question_id"), a.get("question"), a.get("answer")}) {
                csv.append('"').append(str(v).replace("\"", "\"\"")).append("\",");
            }
            csv.setLength(csv.length() - 1);
            csv.append("\r\n");
        }
        return pdf ? new StubServer.Resp(200, "application/pdf", pdf(lines))
                : new StubServer.Resp(200, "text/csv; charset=utf-8", csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A PDF of A4 pages with the lines in Helvetica, 50 a page. */
    static byte[] pdf(List<String> lines) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder kids = new StringBuilder();
        for (int from = 0; from == 0 || from < lines.size(); from += 50) {
            StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 15 TL\n");
            for (String line : lines.subList(from, Math.min(lines.size(), from + 50))) {
                text.append('(').append(line.replaceAll("[^\\x20-\\xff]", "?").replace("\\", "\\\\")
                        .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            text.append("ET");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (objects.size()) + " 0 R >>");
            kids.append(objects.size()).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + (objects.size() - 3) / 2 + " >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            out.writeBytes(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) {
            xref.append(String.format("%010d 00000 n \n", o));
        }
        xref.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(out.size()).append("\n%%EOF\n");
        out.writeBytes(xref.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    /** The older upload: status "true" once the form is stored, "false" with the reason otherwise. */
    private static StubServer.Resp saveForm(StubServer.Req r) {
        if (r.param("id").isEmpty() || r.param("uid").isEmpty()) {
            return json(200, obj("status", "false", "msg", "id and uid are required"));
        }
        if (!r.param("latitude").matches("-?\\d+(\\.\\d+)?") || !r.param("longitude").matches("-?\\d+(\\.\\d+)?")) {
            return json(200, obj("status", "false", "msg", "latitude and longitude must be numbers"));
        }
        update("INSERT INTO srv_saved_forms (form_id, uid, fields, received_at) VALUES (?, ?, ?, ?)",
                r.param("id"), r.param("uid"), new String(json(200, r.params).body, StandardCharsets.UTF_8), now());
        return json(200, obj("status", "true", "msg", "Form " + r.param("id") + " stored"));
    }
}
