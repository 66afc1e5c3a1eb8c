/*
 * Holds the server's base address and each endpoint address built on it, all as string constants.
 * Each endpoint is HTTP plus a path. Most paths sit under /device/ and end in .do, and many share
 * a stem with a part after '!' choosing the operation, such as clazz.do, clazz!user.do and
 * clazz!course.do. Every field is a constant expression, so the compiler folds the concatenations
 * and copies the results into any class that reads them. Changing HTTP therefore means recompiling
 * those classes as well.
 */
package com.callerix.cloudclassroom_nxwy;

/**
 * 网络地址
 */
public class HttpUrls {

    /**
     * Root of every other field; it has no trailing slash, so each path appended to it begins with
     * one.
     */
    public static final String HTTP = "http://edu.example/tm";
    /**
     * Unlike the endpoints, this ends in a slash, so a caller appends a relative name directly:
     * appending x gives HTTP + "/course/x".
     */
    public static final String HTTPCOURSE = HTTP + "/course/";

    public static final String SEARCH_URL = HTTP + "/device/search.do";


    /**
     * An exception endpoint pair on one stem: this one selects push after the '!' and the next
     * selects list.
     */
    public static final String CATCH_EXCEPTION_URL = HTTP + "/device/exception!push.do";

    public static final String GET_EXCEPTION_URL = HTTP + "/device/exception!list.do";
    /**
     * The only field whose path ends in .apk rather than .do or a slash, so it names a file, not
     * an operation.
     */
    public static final String UPDATE_URL = HTTP + "/app/CloudClassRoom.apk";
    /**
     * A login path separate from LOGIN_URL further down, and outside the sorted block that
     * follows.
     */
    public static final String ZWYLOGIN = HTTP + "/device/zwy_login.do";

    /**
     * From here on, fields are sorted by name in character order, which puts the two lowercase
     * names last; new fields should keep that order so duplicate paths stand out.
     */
    public static final String CATEGORY_CHILD_URL = HTTP + "/device/category!categoryChild.do";
    public static final String CATEGORY_URL = HTTP + "/device/category.do";
    public static final String CHANGE_PASSWORD_URL = HTTP + "/device/change_password.do";
    public static final String CHANNEL_URL = HTTP + "/device/channel.do";
    public static final String CHAT_SUBMIT_URL = HTTP + "/device/chat!submit.do";
    public static final String CHAT_URL = HTTP + "/device/chat.do";
    /**
     * The field name says CLASS but the path says clazz, as do the CLAZZ fields; match server
     * routes by the path, not the name.
     */
    public static final String CLASS = HTTP + "/device/clazz.do";
    public static final String CLASS_USER_URL = HTTP + "/device/clazz!user.do";
    public static final String CLAZZ_COURSE_URL = HTTP + "/device/clazz!course.do";
    public static final String CLAZZ_NEWCOURSE_URL = HTTP + "/device/clazz!moduleCourse.do";
    public static final String COMMENT_LIST_URL = HTTP + "/device/comment!list.do";
    public static final String COMMENT_SEND_URL = HTTP + "/device/comment!send.do";
    public static final String COURSE_CHANNEL_URL = HTTP + "/device/channel!course.do";
    public static final String COURSE_ELECTIVE_URL = HTTP + "/device/course!elective.do";
    public static final String COURSE_EXAM_URL = HTTP + "/device/course_exam!start.do";
    public static final String COURSE_LIST_URL = HTTP + "/device/course!list.do";
    public static final String COURSE_NOTE_SAVE_URL = HTTP + "/device/course_note!save.do";
    public static final String COURSE_NOTE_URL = HTTP + "/device/course_note.do";
    public static final String COURSE_TYPE_URL = HTTP + "/device/course!type.do";
    public static final String COURSE_UNELECTIVE_URL = HTTP + "/device/course!unelective.do";
    public static final String COURSE_URL = HTTP + "/device/course.do";
    public static final String COURSE_YEAR_URL = HTTP + "/device/course!year.do";
    public static final String DATETIME_URL = HTTP + "/device/datetime.do";
    public static final String EVALUATION_URL = HTTP + "/device/evaluation.do";
    public static final String EXAM_URL = HTTP + "/device/exam_user!classExam.do";
    public static final String GROUP_URL = HTTP + "/device/group!list.do";
    public static final String GROUP_USER_URL = HTTP + "/device/group!user.do";
    public static final String JOIN_URL = HTTP + "/device/group!join.do";
    public static final String LOGIN_URL = HTTP + "/device/login.do";
    public static final String MANAGER_CLASS = HTTP + "/device/teacher_class.do";
    public static final String MICRO_URL = HTTP + "/device/subject!microcourse.do";
    public static final String NOTICE_REGISTER_URL = HTTP + "/device/notice!register.do";
    public static final String NOTICE_URL = HTTP + "/device/notice.do";
    /**
     * Shares the login stem with LOGIN_URL and URL_CHANGE_USERNAME, choosing logout after the '!'.
     */
    public static final String OUTLOGIN_URL = HTTP + "/device/login!logout.do";
    public static final String PHOTO_DELETE_URL = HTTP + "/device/photo!delete.do";
    public static final String PHOTO_UPLOAD_URL = HTTP + "/device/photo!upload.do";
    public static final String PHOTO_URL = HTTP + "/device/photo.do";
    public static final String PHOTO_ZANCOUNT_URL = HTTP + "/device/photo!zancount.do";
    public static final String QUIT_URL = HTTP + "/device/group!quit.do";
    public static final String RECOMMEND_SUBJECT_URL = HTTP + "/device/recommend!subject.do";
    public static final String RECOMMEND_URL = HTTP + "/device/recommend.do";
    public static final String RESOURCE_URL = HTTP + "/device/resource.do";
    public static final String SEND_NOTICE_URL = HTTP + "/device/notice!send.do";
    public static final String STUDY_CLASS_APPLY = HTTP + "/device/clazz!sign.do";
    public static final String STUDY_SYNC_URL = HTTP + "/device/study_sync.do";
    public static final String SUBJECT_URL = HTTP + "/device/subject.do";
    public static final String TEACHER_MORE_URL = HTTP + "/device/teacher.do";
    public static final String TEACHER_URL = HTTP + "/device/teacher!course.do";
    public static final String TEACHING_COURSE_URL = HTTP + "/device/clazz!schedule.do";
    public static final String TEST_URL = HTTP + "/device/exam_user!getExamList.do";
    public static final String UPLOAD_AVATAR_URL = HTTP + "/device/upload_avatar.do";
    public static final String URL_CHANGE_USERNAME = HTTP + "/device/login!changeUsername.do";
    public static final String USER_CLASS = HTTP + "/device/user_class.do";
    public static final String USER_COURSE_URL = HTTP + "/device/user_course.do";
    public static final String USER_RECORD_URL = HTTP + "/device/user_record.do";
    public static final String USER_STATUS_CHECK_URL = HTTP + "/device/user_status!check.do";
    public static final String USER_STATUS_URL = HTTP + "/device/user_status.do";
    public static final String VERSION_CHECK_URL = HTTP + "/device/version_check.do";
    public static final String ZAN_URL = HTTP + "/device/photo!zan.do";
    /**
     * Lowercase names, but still on the channel stem shared with CHANNEL_URL and
     * COURSE_CHANNEL_URL.
     */
    public static final String channel_hot_url = HTTP + "/device/channel!hot.do";
    public static final String channel_newCourse_url = HTTP + "/device/channel!newCourse.do";

}
