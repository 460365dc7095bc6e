// Backend stand-in, its state and API: built from stubs/server/seed.json and changed only by what the app sends.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Health progress counts the appointments of this treatment type. */
    static final String TREATMENT = "1";

    /** A file the app uploaded (part name = its local path). */
    static class Upload {
        final String name, fileName;
        final byte[] bytes;
        Upload(String name, String fileName, byte[] bytes) { this.name = name; this.fileName = fileName; this.bytes = bytes; }
    }

    /** A JSON reply plus the HTTP body bytes for non-JSON ones (files, pages). */
    static class Reply {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        static Reply json(JsonObject o) { Reply r = new Reply(); r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8); return r; }
        static Reply of(int status, String type, byte[] body) { Reply r = new Reply(); r.status = status; r.type = type; r.body = body; return r; }
        static Reply html(int status, String html) { return of(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8)); }
    }

    static class Answer {
        String answer = "", created, updated, text, textTime, voice, voiceTime, picTime;
        final List<String[]> pics = new ArrayList<>(); // {id, url, created}
    }

    static class UserExam {
        String id, userId, doctorId, title, word;
        JsonObject exam;
        LocalDateTime created, expire, updated;
        boolean submitted;
        final Map<Integer, Answer> answers = new TreeMap<>(); // by question number, 1-based
        JsonArray questions() { return exam.getAsJsonArray("questions"); }
        String status() { return submitted ? "1" : LocalDateTime.now().isAfter(expire) ? "2" : "0"; }
        String questionId(int no) { return id + String.format("%02d", no); }
    }

    private final File dir;
    private final LocalDate day0 = LocalDate.now();
    private final SecureRandom random = new SecureRandom();

    private JsonObject seed, hospital;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), doctors = new HashMap<>(), exams = new HashMap<>();
    private final List<UserExam> userExams = new ArrayList<>();
    private final Map<String, UserExam> examByQuestion = new HashMap<>();
    private final List<JsonObject> schedules = new ArrayList<>(), infos = new ArrayList<>(), messages = new ArrayList<>();
    private final Set<String> verified = new HashSet<>(), praises = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>(); // token -> {userId, "1" verified | "0"}
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int seq;

    Backend(File dir) throws Exception {
        this.dir = dir;
        reset();
    }

    // ---- seed ----

    synchronized void reset() throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        hospital = seed.getAsJsonObject("hospital");
        users.clear(); doctors.clear(); exams.clear(); userExams.clear(); examByQuestion.clear();
        schedules.clear(); infos.clear(); messages.clear();
        verified.clear(); praises.clear(); smsCodes.clear(); tokens.clear(); uploads.clear();
        seq = 0;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(s(u, "userId"), u);
            if (u.has("verified") && u.get("verified").getAsBoolean()) verified.add(s(u, "userId"));
        }
        for (JsonElement e : seed.getAsJsonArray("doctors")) doctors.put(s(e.getAsJsonObject(), "doctorId"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("exams")) exams.put(s(e.getAsJsonObject(), "examId"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("userExams")) {
            JsonObject o = e.getAsJsonObject();
            UserExam x = new UserExam();
            x.id = s(o, "userExamId");
            x.userId = s(o, "userId");
            x.exam = exams.get(s(o, "examId"));
            x.doctorId = o.has("doctorId") ? s(o, "doctorId") : s(users.get(x.userId), "doctorId");
            x.title = o.has("title") ? s(o, "title") : s(x.exam, "title");
            x.word = s(o, "doctorWord");
            x.created = day0.plusDays(o.get("created").getAsInt()).atTime(9, 0);
            x.expire = day0.plusDays(o.get("expire").getAsInt()).atTime(23, 59, 59);
            x.updated = x.created;
            x.submitted = o.has("submitted") && o.get("submitted").getAsBoolean();
            String at = x.created.plusHours(1).format(TIME);
            JsonObject answers = o.has("answers") ? o.getAsJsonObject("answers") : new JsonObject();
            for (String no : answers.keySet()) {
                Answer a = new Answer();
                a.answer = s(answers, no);
                a.created = a.updated = at;
                x.answers.put(Integer.parseInt(no), a);
            }
            JsonObject extras = o.has("extras") ? o.getAsJsonObject("extras") : new JsonObject();
            for (String no : extras.keySet()) {
                JsonObject ex = extras.getAsJsonObject(no);
                Answer a = x.answers.computeIfAbsent(Integer.parseInt(no), k -> new Answer());
                if (ex.has("text")) { a.text = s(ex, "text"); a.textTime = at; }
                if (ex.has("voice")) { a.voice = s(ex, "voice"); a.voiceTime = at; }
                if (ex.has("pics")) {
                    for (JsonElement p : ex.getAsJsonArray("pics")) a.pics.add(new String[]{"" + (++seq), p.getAsString(), at});
                    a.picTime = at;
                }
            }
            if (!x.answers.isEmpty()) x.updated = x.created.plusHours(1);
            userExams.add(x);
            for (int no = 1; no <= x.questions().size(); no++) examByQuestion.put(x.questionId(no), x);
        }
        JsonObject defaults = seed.getAsJsonObject("scheduleDefaults");
        for (JsonElement e : seed.getAsJsonArray("schedules")) {
            JsonObject o = defaults.deepCopy();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), en.getValue());
            o.addProperty("scheduleDate", day0.plusDays(o.remove("day").getAsInt()).toString());
            o.addProperty("scheduleHospId", s(hospital, "id"));
            o.addProperty("scheduleHospName", s(hospital, "name"));
            schedules.add(o);
        }
        schedules.sort(Comparator.comparing((JsonObject o) -> s(o, "scheduleDate")).thenComparing(o -> s(o, "scheduleTime")));
        for (JsonElement e : seed.getAsJsonArray("infos")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String at = at(s(o, "at"));
            o.remove("at");
            o.addProperty("infoTime", at);
            o.addProperty("infoCreateDate", at);
            o.addProperty("infoUpdateDate", at);
            infos.add(o);
        }
        infos.sort(Comparator.comparing((JsonObject o) -> s(o, "infoTime")).reversed());
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("messageTime", at(s(o, "at")));
            o.remove("at");
            messages.add(o);
        }
        messages.sort(Comparator.comparing((JsonObject o) -> s(o, "messageTime")).reversed());
    }

    /** "<day offset> HH:mm:ss" -> "yyyy-MM-dd HH:mm:ss". */
    private String at(String spec) {
        String[] p = spec.trim().split("\\s+");
        return day0.plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1])).format(TIME);
    }

    /** Time of records the seed gives no time for (doctor, attention texts, choices). */
    private String seedTime() { return day0.minusDays(30).atTime(9, 0).format(TIME); }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() { return LocalDateTime.now().format(TIME); }

    // ---- replies ----

    private static JsonObject reply(String code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("text", text);
        o.addProperty("title", "0000".equals(code) ? "成功" : "失败");
        o.addProperty("type", "0000".equals(code) ? "success" : "error");
        return o;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = reply("0000", "成功");
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject d = new JsonObject();
        d.add(key, value);
        return ok(d);
    }

    private static JsonObject err(String code, String text) {
        JsonObject o = reply(code, text);
        o.add("data", new JsonObject());
        return o;
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            int v = Integer.parseInt(p.getOrDefault(key, "").trim());
            return v > 0 ? v : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** {pageNo, pageSize, pageTotal, start, totalCount, result} of one page. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p, int defSize) {
        int no = num(p, "pageNo", 1), size = num(p, "pageSize", defSize), start = (no - 1) * size;
        JsonArray result = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) result.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("pageNo", no);
        o.addProperty("pageSize", size);
        o.addProperty("pageTotal", (all.size() + size - 1) / size);
        o.addProperty("start", start);
        o.addProperty("totalCount", all.size());
        o.add("result", result);
        return o;
    }

    // ---- dispatch ----

    /** A call under /api/: path is the part after "api/", p the request's string fields. */
    synchronized Reply api(String path, Map<String, String> p, String token, List<Upload> files, String ip) {
        switch (path) {
            case "login.do": return Reply.json(login(p, ip));
            case "user/sendVerifyCode.do": return Reply.json(sendVerifyCode(p));
            case "user/validSms.do": return Reply.json(validSms(p));
            default:
        }
        if (!path.endsWith(".do")) return file(path);
        String[] t = token == null ? null : tokens.get(token);
        if (t == null || !"1".equals(t[1])) return Reply.json(err("9998", "登录已失效，请重新登录"));
        String userId = t[0];
        switch (path) {
            case "exam/list.do": return Reply.json(examList(userId, p));
            case "exam/listQuestion.do": return Reply.json(listQuestion(userId, p));
            case "exam/answer.do": return Reply.json(answer(userId, p, files));
            case "exam/submitExam.do": return Reply.json(submitExam(userId, p));
            case "doctor/query.do": return Reply.json(doctorQuery(userId));
            case "doctor/isPraise.do": return Reply.json(praise(userId, p, false));
            case "doctor/praise.do": return Reply.json(praise(userId, p, true));
            case "info/list.do": return Reply.json(ok("info", page(infos, p, 10)));
            case "message/list.do": return Reply.json(messageList(userId, p));
            case "message/healing.do": return Reply.json(healing(userId));
            case "schedule/attention.do": return Reply.json(attention(p));
            case "schedule/listByMonth.do": return Reply.json(listByMonth(userId, p));
            case "schedule/listByDay.do": return Reply.json(listByDay(userId, p));
            default: return Reply.json(err("9999", "接口不存在：" + path));
        }
    }

    // ---- users ----

    private JsonObject userJson(JsonObject u) {
        String id = s(u, "userId");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "userName", "userMobile", "userMrNo", "userDeviceToken", "userDeviceType", "userIp"}) o.addProperty(k, s(u, k));
        o.addProperty("userMobileSmsCode", "");
        o.addProperty("userState", verified.contains(id) ? "1" : "0");
        o.addProperty("userType", "1");
        return o;
    }

    private JsonObject withUser(JsonObject reply, JsonObject u, String token) {
        reply.addProperty("token", token);
        reply.add("data", new JsonObject());
        reply.getAsJsonObject("data").add("user", userJson(u));
        return reply;
    }

    private String newToken(String userId, boolean ok) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, new String[]{userId, ok ? "1" : "0"});
        return t;
    }

    private void sendSms(JsonObject u) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(s(u, "userId"), code);
        System.setProperty("elekta.stub.sms." + s(u, "userMobile"), code); // read by StubServer.lastSmsCode, in any class loader
        System.out.println("[stub backend] SMS to " + s(u, "userMobile") + ": verification code " + code);
    }

    private JsonObject login(Map<String, String> p, String ip) {
        String mobile = p.getOrDefault("userMobile", "").trim(), mrNo = p.getOrDefault("userMrNo", "").trim();
        for (JsonObject u : users.values()) {
            if (s(u, "userMobile").equals(mobile) && s(u, "userMrNo").equals(mrNo)) {
                u.addProperty("userDeviceToken", p.getOrDefault("userDeviceToken", ""));
                u.addProperty("userDeviceType", p.getOrDefault("userDeviceType", ""));
                u.addProperty("userIp", ip);
                boolean ok = verified.contains(s(u, "userId"));
                if (!ok) sendSms(u);
                return withUser(reply("0000", ok ? "登录成功" : "验证码已发送"), u, newToken(s(u, "userId"), ok));
            }
        }
        JsonObject r = err("1104", "手机号码与病历号不匹配");
        r.addProperty("token", "");
        return r;
    }

    private JsonObject sendVerifyCode(Map<String, String> p) {
        JsonObject u = users.get(p.getOrDefault("userId", ""));
        if (u == null) return err("9999", "用户不存在");
        sendSms(u);
        return withUser(reply("0000", "验证码已发送"), u, "");
    }

    private JsonObject validSms(Map<String, String> p) {
        String id = p.getOrDefault("userId", "");
        JsonObject u = users.get(id);
        if (u == null) return err("9999", "用户不存在");
        String code = p.getOrDefault("userMobileSmsCode", "").trim();
        if (code.isEmpty() || !code.equals(smsCodes.get(id))) {
            JsonObject r = err("1105", "验证码错误");
            r.addProperty("token", "");
            return r;
        }
        smsCodes.remove(id);
        verified.add(id);
        return withUser(reply("0000", "验证成功"), u, newToken(id, true));
    }

    // ---- questionnaires ----

    private JsonObject examJson(UserExam x) {
        JsonObject doctor = doctors.get(x.doctorId);
        JsonObject o = new JsonObject();
        o.addProperty("examId", s(x.exam, "examId"));
        o.addProperty("examTime", x.created.format(TIME));
        o.addProperty("userExamCreateDate", x.created.format(TIME));
        o.addProperty("userExamDoctorId", x.doctorId);
        o.addProperty("userExamDoctorName", s(doctor, "doctorName"));
        o.addProperty("userExamDoctorWord", x.word);
        o.addProperty("userExamExpireDate", x.expire.format(TIME));
        o.addProperty("userExamFinish", "" + x.answers.values().stream().filter(a -> !a.answer.isEmpty()).count());
        o.addProperty("userExamId", x.id);
        o.addProperty("userExamProgress", x.answers.values().stream().anyMatch(a -> !a.answer.isEmpty()) ? "1" : "0");
        o.addProperty("userExamStartDate", x.created.format(TIME));
        o.addProperty("userExamStatus", x.status());
        o.addProperty("userExamSummary", s(x.exam, "summary"));
        o.addProperty("userExamTitle", x.title);
        o.addProperty("userExamTotal", "" + x.questions().size());
        o.addProperty("userExamUpdateDate", x.updated.format(TIME));
        o.addProperty("userId", x.userId);
        return o;
    }

    private JsonObject examList(String userId, Map<String, String> p) {
        // userExamStatus "0": open; examStatus "1": submitted or expired
        boolean open = "0".equals(p.get("userExamStatus")) || !"1".equals(p.get("examStatus"));
        List<JsonObject> all = new ArrayList<>();
        userExams.stream().filter(x -> x.userId.equals(userId) && "0".equals(x.status()) == open)
                .sorted(Comparator.comparing((UserExam x) -> x.created).reversed().thenComparing(x -> x.id))
                .forEach(x -> all.add(examJson(x)));
        return ok("examList", page(all, p, 10));
    }

    private String choiceId(UserExam x, int no, int i) { return s(x.exam, "examId") + String.format("%02d%d", no, i); }

    private JsonObject questionJson(UserExam x, int no) {
        JsonObject q = x.questions().get(no - 1).getAsJsonObject();
        String qid = x.questionId(no), questionId = s(x.exam, "examId") + String.format("%02d", no), t0 = seedTime();
        Answer a = x.answers.get(no);
        JsonObject o = new JsonObject();
        JsonArray choices = new JsonArray();
        JsonArray items = q.has("choices") ? q.getAsJsonArray("choices") : new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            JsonArray c = items.get(i).getAsJsonArray();
            JsonObject co = new JsonObject();
            co.addProperty("questionChoiceCreateDate", t0);
            co.addProperty("questionChoiceId", choiceId(x, no, i + 1));
            co.addProperty("questionChoiceItem", c.get(0).getAsString());
            co.addProperty("questionChoiceItemName", c.get(1).getAsString());
            co.addProperty("questionChoicePicUrl", c.size() > 2 ? c.get(2).getAsString() : "");
            co.addProperty("questionChoiceUpdateDate", t0);
            co.addProperty("questionId", questionId);
            choices.add(co);
        }
        o.add("choiceItems", choices);
        o.addProperty("examId", s(x.exam, "examId"));
        o.add("examplePic", new JsonArray());
        JsonArray pics = new JsonArray();
        if (a != null) {
            for (String[] pic : a.pics) {
                JsonObject po = new JsonObject();
                po.addProperty("questionAddPicCreateDate", pic[2]);
                po.addProperty("questionAddPicDir", pic[1].substring(0, pic[1].lastIndexOf('/') + 1));
                po.addProperty("questionAddPicId", pic[0]);
                po.addProperty("questionAddPicUpdateDate", pic[2]);
                po.addProperty("questionAddPicUrl", pic[1]);
                po.addProperty("userQuestionId", qid);
                pics.add(po);
            }
        }
        o.add("questionAdditionaPics", pics);
        o.addProperty("questionId", questionId);
        o.addProperty("userExamId", x.id);
        o.addProperty("userId", x.userId);
        // The extra explanation fields are left out while empty: the app takes a present one as given.
        if (a != null && a.picTime != null && !a.pics.isEmpty()) o.addProperty("userQuestionAdditionalPicTime", a.picTime);
        if (a != null && a.text != null) {
            o.addProperty("userQuestionAdditionalText", a.text);
            o.addProperty("userQuestionAdditionalTextTime", a.textTime);
        }
        if (a != null && a.voice != null) {
            o.addProperty("userQuestionAdditionalVoiceDir", a.voice.substring(0, a.voice.lastIndexOf('/') + 1));
            o.addProperty("userQuestionAdditionalVoiceTime", a.voiceTime);
            o.addProperty("userQuestionAdditionalVoiceUrl", a.voice);
        }
        boolean answered = a != null && !a.answer.isEmpty();
        o.addProperty("userQuestionAnswer", answered ? a.answer : "");
        o.addProperty("userQuestionAnswerUpdateDate", answered ? a.updated : "");
        o.addProperty("userQuestionAnswerlCreateDate", answered ? a.created : "");
        o.addProperty("userQuestionExampleContent", q.has("example") ? s(q, "example") : "<p>请根据您的实际情况作答。</p>");
        o.addProperty("userQuestionId", qid);
        o.addProperty("userQuestionMultiChoice", q.has("multi") ? s(q, "multi") : "0");
        o.addProperty("userQuestionNo", "" + no);
        o.addProperty("userQuestionStatus", answered ? "1" : "0");
        o.addProperty("userQuestionTitle", s(q, "title"));
        o.addProperty("userQuestionType", s(q, "type"));
        return o;
    }

    private UserExam ownExam(String userId, String userExamId) {
        for (UserExam x : userExams) if (x.id.equals(userExamId) && x.userId.equals(userId)) return x;
        return null;
    }

    private JsonObject listQuestion(String userId, Map<String, String> p) {
        UserExam x = ownExam(userId, p.getOrDefault("userExamId", ""));
        if (x == null) return err("9999", "问卷不存在");
        JsonArray list = new JsonArray();
        for (int no = 1; no <= x.questions().size(); no++) list.add(questionJson(x, no));
        return ok("questionList", list);
    }

    /** Name of one answer item: "A".."E" for words, "1".."4" or "A".."D" (the app's letters) for pictures. */
    private static String choiceName(JsonObject q, String item) {
        JsonArray items = q.has("choices") ? q.getAsJsonArray("choices") : new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            String it = items.get(i).getAsJsonArray().get(0).getAsString();
            boolean letter = "pic".equals(s(q, "type")) && item.length() == 1 && item.charAt(0) - 'A' + 1 == Integer.parseInt(it);
            if (it.equals(item) || letter) return items.get(i).getAsJsonArray().get(1).getAsString();
        }
        return null;
    }

    private static String ext(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || fileName.length() - dot > 6 ? "" : fileName.substring(dot).toLowerCase();
    }

    private JsonObject answer(String userId, Map<String, String> p, List<Upload> files) {
        JsonObject json;
        try {
            json = JsonParser.parseString(p.getOrDefault("jsonData", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return err("9999", "缺少答案数据");
        }
        String qid = s(json, "userQuestionId");
        UserExam x = examByQuestion.get(qid);
        if (x == null || !x.userId.equals(userId)) return err("9999", "问题不存在");
        if (!"0".equals(x.status())) return err("9999", "1".equals(x.status()) ? "问卷已提交" : "问卷已过期");
        int no = Integer.parseInt(qid.substring(x.id.length()));
        JsonObject q = x.questions().get(no - 1).getAsJsonObject();
        String value = s(json, "userQuestionAnswer").trim();
        if (value.isEmpty()) return err("9999", "请选择答案");
        if (!"desc".equals(s(q, "type"))) {
            String[] items = value.split(",");
            if (!"1".equals(s(q, "multi")) && items.length > 1) return err("9999", "此题为单选题");
            for (String it : items) if (choiceName(q, it.trim()) == null) return err("9999", "答案无效：" + it);
        }
        String now = now();
        Answer a = x.answers.computeIfAbsent(no, k -> new Answer());
        if (a.created == null || a.answer.isEmpty()) a.created = now;
        a.answer = value;
        a.updated = now;
        // Each upload carries the whole extra explanation: text, voice and pictures replace the stored ones.
        String text = json.has("userQuestionAdditionalText") ? s(json, "userQuestionAdditionalText") : null;
        if (text != null && text.isEmpty()) text = null;
        if (text == null || !text.equals(a.text)) a.textTime = text == null ? null : now;
        a.text = text;
        String voice = null;
        List<String[]> pics = new ArrayList<>();
        for (Upload f : files) {
            String e = ext(f.fileName.isEmpty() ? f.name : f.fileName);
            String url = "upload/" + (++seq) + e;
            uploads.put(url, f.bytes);
            if (e.equals(".mp3") || e.equals(".amr") || e.equals(".3gp") || e.equals(".aac")) voice = url;
            else pics.add(new String[]{"" + seq, url, now});
        }
        if (voice == null || !voice.equals(a.voice)) a.voiceTime = voice == null ? null : now;
        a.voice = voice;
        a.pics.clear();
        a.pics.addAll(pics);
        a.picTime = pics.isEmpty() ? null : now;
        x.updated = LocalDateTime.now();
        return ok("question", questionJson(x, no));
    }

    private static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private String feedback(UserExam x) {
        JsonArray qs = x.questions();
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        b.append("<h3>《").append(esc(x.title)).append("》反馈</h3>");
        b.append("<p>").append(esc(s(users.get(x.userId), "userName"))).append("，您好！").append(esc(s(x.exam, "feedback"))).append("</p>");
        long done = x.answers.values().stream().filter(a -> !a.answer.isEmpty()).count();
        b.append("<p>本问卷共").append(qs.size()).append("题，您回答了").append(done).append("题：</p><ol>");
        for (int no = 1; no <= qs.size(); no++) {
            JsonObject q = qs.get(no - 1).getAsJsonObject();
            Answer a = x.answers.get(no);
            StringBuilder ans = new StringBuilder();
            if (a == null || a.answer.isEmpty()) ans.append("未作答");
            else if ("desc".equals(s(q, "type"))) ans.append(esc(a.answer));
            else for (String it : a.answer.split(",")) {
                if (ans.length() > 0) ans.append("、");
                ans.append(it.trim()).append(" ").append(esc(String.valueOf(choiceName(q, it.trim()))));
            }
            b.append("<li>").append(esc(s(q, "title"))).append("<br/>您的回答：").append(ans);
            if (a != null && a.text != null) b.append("<br/>补充说明：").append(esc(a.text));
            b.append("</li>");
        }
        b.append("</ol><p>").append(esc(s(doctors.get(x.doctorId), "doctorName"))).append(" 医生</p></body></html>");
        return b.toString();
    }

    private JsonObject submitExam(String userId, Map<String, String> p) {
        UserExam x = ownExam(userId, p.getOrDefault("userExamId", ""));
        if (x == null) return err("9999", "问卷不存在");
        if ("2".equals(x.status())) return err("9999", "问卷已过期");
        if (!x.submitted) {
            x.submitted = true;
            x.updated = LocalDateTime.now();
        }
        JsonObject d = new JsonObject();
        d.addProperty("userExamFeedback", feedback(x));
        return ok(d);
    }

    // ---- doctor ----

    private JsonObject doctorQuery(String userId) {
        JsonObject doc = doctors.get(s(users.get(userId), "doctorId"));
        if (doc == null) return err("9999", "暂无医生信息");
        JsonObject o = new JsonObject();
        o.addProperty("doctorContent", s(doc, "doctorContent"));
        o.addProperty("doctorCreateDate", seedTime());
        o.addProperty("doctorHospId", s(hospital, "id"));
        o.addProperty("doctorHospName", s(hospital, "name"));
        o.addProperty("doctorId", s(doc, "doctorId"));
        o.addProperty("doctorName", s(doc, "doctorName"));
        o.addProperty("doctorPhotoDir", s(doc, "doctorPhotoUrl").substring(0, s(doc, "doctorPhotoUrl").lastIndexOf('/') + 1));
        o.addProperty("doctorPhotoUrl", s(doc, "doctorPhotoUrl"));
        o.add("doctorPicList", new JsonArray());
        o.addProperty("doctorSummary", s(doc, "doctorSummary"));
        o.addProperty("doctorUpdateDate", seedTime());
        return ok("doctor", o);
    }

    /** isPraise (like = false) and praise: one like per patient, doctor and day. */
    private JsonObject praise(String userId, Map<String, String> p, boolean like) {
        String doctorId = p.getOrDefault("doctorId", "");
        if (!doctors.containsKey(doctorId)) return err("9999", "医生不存在");
        String key = userId + "|" + doctorId + "|" + LocalDate.now();
        if (praises.contains(key)) return err("1114", "今天已经点过赞了");
        if (like) praises.add(key);
        return ok(new JsonObject());
    }

    // ---- messages, health ----

    private JsonObject messageList(String userId, Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : messages) if (s(m, "userId").equals(userId)) mine.add(m);
        return ok("messages", page(mine, p, 10));
    }

    private List<JsonObject> schedulesOf(String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : schedules) if (s(o, "userId").equals(userId)) mine.add(o);
        return mine;
    }

    private JsonObject healing(String userId) {
        int all = 0, done = 0;
        for (JsonObject o : schedulesOf(userId)) {
            if (!TREATMENT.equals(s(o, "scheduleTreatType"))) continue;
            all++;
            if (o.get("scheduleStatus").getAsInt() == 2) done++;
        }
        JsonObject h = new JsonObject();
        h.addProperty("healingProgress", (all == 0 ? 0 : Math.round(done * 100.0 / all)) + "%");
        h.addProperty("userId", userId);
        return ok("healing", h);
    }

    // ---- schedule ----

    /** Same treatment type required; then the same part beats no part, which beats another part. */
    private JsonObject attention(Map<String, String> p) {
        String type = p.getOrDefault("scheduleTreatType", ""), part = p.getOrDefault("scheduleTreatPart", ""),
                kind = p.getOrDefault("attentionType", "");
        JsonObject best = null;
        int bestScore = -1;
        for (JsonElement e : seed.getAsJsonArray("attentions")) {
            JsonObject a = e.getAsJsonObject();
            if (!s(a, "scheduleTreatType").equals(type) || (!kind.isEmpty() && !s(a, "attentionType").equals(kind))) continue;
            int score = !part.isEmpty() && s(a, "scheduleTreatPart").equals(part) ? 2 : s(a, "scheduleTreatPart").isEmpty() ? 1 : 0;
            if (score > bestScore) { best = a; bestScore = score; }
        }
        if (best == null) return ok(new JsonObject());
        JsonObject o = new JsonObject();
        o.addProperty("attentionContent", s(best, "attentionContent"));
        o.addProperty("attentionCreateDate", seedTime());
        o.addProperty("attentionHospId", s(hospital, "id"));
        o.addProperty("attentionHospName", s(hospital, "name"));
        o.addProperty("attentionId", s(best, "attentionId"));
        o.addProperty("attentionTitle", s(best, "attentionTitle"));
        o.addProperty("attentionType", s(best, "attentionType"));
        o.addProperty("attentionUpdateDate", seedTime());
        o.addProperty("scheduleTreatType", s(best, "scheduleTreatType"));
        return ok("attention", o);
    }

    private JsonObject listByMonth(String userId, Map<String, String> p) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(p.getOrDefault("scheduleStartTime", "").trim());
            to = LocalDate.parse(p.getOrDefault("scheduleEndTime", "").trim());
        } catch (RuntimeException e) {
            return err("9999", "日期格式应为 yyyy-MM-dd");
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : schedulesOf(userId)) {
            LocalDate d = LocalDate.parse(s(o, "scheduleDate"));
            if (!d.isBefore(from) && !d.isAfter(to)) list.add(o);
        }
        return ok("schedule", list);
    }

    private JsonObject listByDay(String userId, Map<String, String> p) {
        String day = p.getOrDefault("scheduleDate", "").trim();
        List<JsonObject> that = new ArrayList<>();
        for (JsonObject o : schedulesOf(userId)) if (s(o, "scheduleDate").equals(day)) that.add(o);
        JsonObject page = page(that, p, 5);
        JsonArray result = page.getAsJsonArray("result");
        if (that.isEmpty() && num(p, "pageNo", 1) == 1) return ok(new JsonObject()); // the app looks for "data":{}
        JsonObject schedule = new JsonObject();
        schedule.add("result", result); // a page past the end stays under 100 characters: the app's "all loaded" sign
        return ok("schedule", schedule);
    }

    // ---- files, forum ----

    private Reply file(String path) {
        if (path.contains("..")) return Reply.html(404, "<p>not found</p>");
        byte[] bytes = uploads.get(path);
        try {
            File f = new File(dir, path);
            if (bytes == null && path.startsWith("files/") && f.isFile()) bytes = Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            bytes = null;
        }
        if (bytes == null) return Reply.html(404, "<p>not found</p>");
        String e = ext(path);
        String type = e.equals(".png") ? "image/png" : e.equals(".jpg") || e.equals(".jpeg") ? "image/jpeg"
                : e.equals(".mp3") ? "audio/mpeg" : e.equals(".amr") ? "audio/amr" : e.equals(".3gp") ? "audio/3gpp"
                : e.equals(".aac") ? "audio/aac" : "application/octet-stream";
        return Reply.of(200, type, bytes);
    }

    /** Any page under /bbs/: the patient whose userId and record number come as username and password. */
    synchronized Reply forum(Map<String, String> p) {
        JsonObject u = users.get(p.getOrDefault("username", ""));
        if (u == null || s(u, "userMrNo").isEmpty() || !s(u, "userMrNo").equals(p.get("password"))) {
            return Reply.html(403, "<html><head><meta charset=\"utf-8\"><title>患者论坛</title></head><body>"
                    + "<h2>患者论坛</h2><p>登录失败：用户信息不匹配，无法进入论坛。</p></body></html>");
        }
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>患者论坛</title></head><body>");
        b.append("<h2>患者论坛</h2><p>欢迎您，").append(esc(s(u, "userName"))).append("！</p><ul>");
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            b.append("<li><b>").append(esc(s(t, "title"))).append("</b><br/>").append(esc(s(t, "author")))
                    .append(" · ").append(day0.plusDays(t.get("day").getAsInt())).append(" · ")
                    .append(s(t, "replies")).append("条回复</li>");
        }
        return Reply.html(200, b.append("</ul></body></html>").toString());
    }
}
