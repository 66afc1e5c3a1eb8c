/*
 * Stores and queries a per-user SQLite database through xUtils DbUtils: notices, chats, photos,
 * resources, courses, course selections (user_course), SCORM units, their download records and
 * per-unit learning rows (scorm_sync). One instance is built per stored user id and reached
 * through getInstance, and clearInstance drops it so the next call opens the database of whoever
 * is stored then. Course list screens go through queryDownCoursesByMode, which picks a SQL string
 * and hands it to queryDownCourses to map cursor columns by position onto DownCourse. Download
 * code moves download_course rows between numeric status values, and the player keeps scorm_sync
 * rows that computeCourseProgress later turns into a percentage. Methods that catch DbException
 * print or drop it and return a default such as 0, -1, false, null or an empty list.
 */
package com.callerix.cloudclassroom_nxwy.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.bean.Assign;
import com.callerix.cloudclassroom_nxwy.bean.Channel;
import com.callerix.cloudclassroom_nxwy.bean.Chat;
import com.callerix.cloudclassroom_nxwy.bean.Class_Course;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Download_resource;
import com.callerix.cloudclassroom_nxwy.bean.MyMultimedia;
import com.callerix.cloudclassroom_nxwy.bean.Notice;
import com.callerix.cloudclassroom_nxwy.bean.Photo;
import com.callerix.cloudclassroom_nxwy.bean.Resource;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.bean.Scorm_Sync;
import com.callerix.cloudclassroom_nxwy.bean.User_Class;
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CourseDao {
    /**
     * Holds the single instance. It is volatile so the double-checked test in getInstance sees a
     * fully built object when another thread created it.
     */
    private static volatile CourseDao instance = null;

    private Context context;
    private DbUtils dbUtils;
    /**
     * Static, and written both by getInstance and by the constructor, each time from the "config"
     * preferences file. Only user_id is read from it in this class.
     */
    private static SharedPreferences sharedPrefs;

    /**
     * Column list shared by the course queries. Its 23 columns are read by position in
     * queryDownCourses (index 0 is course.id, index 22 is course.course_id), so adding, removing
     * or reordering a column here means changing that mapping too. distinct drops the duplicate
     * rows that the joins can produce.
     */
    String courseColumns = "select distinct course.id, course.course_no, course.course_name, course.category, course.course_introduction, course.logo1,course.logo2,course.course_type,course.courseware_type,course.lecturer,course.lecturer_avatar,course.lecturer_introduction,course.elective_count,course.comment_score,course.comment_count,course.period,course.credit,course.is_test,course.create_time,course.deleted,course.sn,course.definition, course.course_id";
    /**
     * Appends indices 23 to 25, which queryDownCourses reads when isUserCourse is 1. The ifnull
     * defaults give assign_id 0, assign_name '' and user_course_id -1 when the joined value is
     * null, so the cursor reads never meet a null there.
     */
    String userCourseColumns = ", ifnull(user_course.assign_id,0), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) ";
    /**
     * Two columns that line up with indices 23 and 24, the ones queryDownCourses reads when
     * isUserCourse is -1, with the same 0 and '' defaults as userCourseColumns.
     */
    String assignColumns = ", ifnull(assign.assign_id,0), ifnull(assign.assign_name,'') ";

    private CourseDao(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The database file name is built from this id, so each user gets a separate database.
        // "no" is the fallback when no user_id is stored, and getInstance refuses to build in that
        // case, so no file is opened under that name through getInstance.
        String userId = sharedPrefs.getString("user_id", "no");

        try {
            // Opens the database at version 2 and, once it is ready, registers each entity class
            // this DAO queries. If opening throws, the exception is only printed and dbUtils stays
            // null.
            dbUtils = DbUpgradeHelper.openDb(context, userId + "_nx_phone.db", 2, new DbUpgradeHelper.DbInitCallback() {
                @Override
                public void onDbReady(DbUtils db) throws DbException {
                    DbUpgradeHelper.registerTable(db, Notice.class);
                    DbUpgradeHelper.registerTable(db, User_Course.class);
                    DbUpgradeHelper.registerTable(db, Course.class);
                    DbUpgradeHelper.registerTable(db, Channel.class);
                    DbUpgradeHelper.registerTable(db, Download_Course.class);
                    DbUpgradeHelper.registerTable(db, Resource.class);
                    DbUpgradeHelper.registerTable(db, Chat.class);
                    DbUpgradeHelper.registerTable(db, Class_Course.class);
                    DbUpgradeHelper.registerTable(db, MyMultimedia.class);
                    DbUpgradeHelper.registerTable(db, Photo.class);
                    DbUpgradeHelper.registerTable(db, Scorm.class);
                    DbUpgradeHelper.registerTable(db, Scorm_Sync.class);
                    DbUpgradeHelper.registerTable(db, User_Class.class);
                    DbUpgradeHelper.registerTable(db, Download_resource.class);
                    DbUpgradeHelper.registerTable(db, Assign.class);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked lazy creation: the outer test skips locking once an instance exists, and the
     * inner test under the class lock stops two threads from both building one. When no user_id is
     * stored, nothing is built and null is returned, so callers must handle null before a user is
     * stored.
     */
    public static CourseDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseDao.class) {
                if (instance == null) {
                    sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    String userId = sharedPrefs.getString("user_id", "no");
                    if (!userId.equals("no"))
                        instance = new CourseDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Forgets the instance without closing its DbUtils. The next getInstance opens the database
     * named after the user id stored at that time, which is how a change of user reaches this DAO.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Gives callers the underlying DbUtils for queries not wrapped here. It is null if opening
     * failed in the constructor.
     */
    public DbUtils getDbUtils() {
        return dbUtils;
    }

    /**
     * True when a notice with this id exists. A DbException gives false, the same answer as a
     * missing row.
     */
    public boolean hasNotice(int noticeId) {
        Notice myNoticeBean = null;
        try {
            myNoticeBean = dbUtils.findFirst(Selector
                    .from(Notice.class).where("id", "=", noticeId));

            if (myNoticeBean != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Notices for the uuid, highest id first, because the second orderBy argument true asks xUtils
     * for descending order. On DbException the empty list created above is returned.
     */
    public List<Notice> findNoticesByUuid(String uuid) {
        List<Notice> myNoticeList = new ArrayList<Notice>();
        try {
            myNoticeList = dbUtils.findAll(Selector
                    .from(Notice.class).where("uuid", "=", uuid).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return myNoticeList;
    }

    /**
     * The int user id is concatenated into the SQL. The inner query groups chat rows by user_id
     * and avatar and orders them by create_time descending, the outer one keeps this user's rows,
     * and the avatar of the first is returned. No row, or a DbException, which is dropped
     * silently, gives "".
     */
    public String getChatAvatar(int userId) {
        String avatarUrlString = "";
        String sql = "select * from (select * from chat group by user_id,avatar order by create_time desc) where user_id=" + userId;
        try {
            List<Chat> chatList = dbUtils.findAll(Chat.class, sql);
            if (chatList != null && chatList.size() > 0) {
                avatarUrlString = chatList.get(0).getAvatar();
            }
        } catch (DbException e) {
        }
        return avatarUrlString;
    }


    /**
     * Counts by loading every unread notice of the uuid (is_read compared with "0") and taking the
     * list size. No rows and a failed query both give 0.
     */
    public int countUnreadNotices(String uuid) {
        List<Notice> myNoticeBeans = null;
        int size = 0;
        try {
            myNoticeBeans = dbUtils.findAll(Selector
                    .from(Notice.class).where("is_read", "=", "0").and("uuid", "=", uuid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (myNoticeBeans != null && myNoticeBeans.size() > 0) {
            size = myNoticeBeans.size();
        }
        return size;
    }


    /**
     * Returns the stored is_read value, or 0 when no notice has the id or the lookup fails, so a
     * missing notice reads the same as an unread one.
     */
    public int getNoticeReadStatus(int id) {
        int isRead = 0;
        try {
            Notice myNoticeBean = dbUtils.findFirst(Selector
                    .from(Notice.class).where("id", "=", id));
            if (myNoticeBean != null) {
                isRead = myNoticeBean.getIs_read();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isRead;
    }

    /**
     * Sets is_read to 1, the value getNoticeReadStatus then reports. The id is an int, so
     * concatenating it into the quoted literal cannot break the SQL quoting.
     */
    public void markNoticeRead(int id) {
        String sql = "update notice set is_read = 1 where id = '" + id + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据课程id删除课程
     */
    public boolean deleteCourse(int courseid) {
        // Turns on xUtils transactions for its own calls, then deletes the course row by id. The
        // returned value is false whether a row was removed, nothing matched or an error was
        // printed.
        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.delete(Course.class, WhereBuilder.b("id", "=", courseid));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Counts the photos of the relation by loading them all and taking the size. 0 on error.
     */
    public int countPhotos(String relation_id) {
        int photoNum = 0;
        List<Photo> photoList = null;
        try {
            photoList = dbUtils.findAll(Selector
                    .from(Photo.class).where("relation_id", "=", relation_id));
            if (photoList != null) {
                photoNum = photoList.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return photoNum;
    }

    /**
     * Only rows with deleted = 0 count, so a soft-deleted course gives null just like a missing
     * one or a failed query.
     */
    public Course findCourse(int id) {
        Course course = null;
        try {
            List<Course> courseList = dbUtils.findAll(Selector
                    .from(Course.class).where("id", "=", id).and("deleted", "=", 0));
            if (courseList != null && courseList.size() > 0) {
                course = courseList.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        return course;
    }


    /**
     * The order is by id descending, so this is the highest photo id of the relation. 0 when the
     * relation has no photo or the query fails.
     */
    public int findFirstPhotoId(String relation_id) {
        int id = 0;
        try {
            List<Photo> photoList = dbUtils.findAll(Selector
                    .from(Photo.class).where("relation_id", "=", relation_id).orderBy("id", true));
            if (photoList != null && photoList.size() > 0) {
                id = photoList.get(0).getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Teachers get every resource of the relation. Others only get resources that have a
     * download_resource row in status 3, newest create_time first. relation_id is passed through
     * escapeLiteral, so a value such as ab'c becomes 'ab''c' inside the SQL.
     */
    public List<Resource> findResources(String relation_id, boolean isTeacher) {
        List<Resource> resourceList = new ArrayList<>();
        try {
            if (isTeacher) {
                resourceList = dbUtils.findAll(Selector
                        .from(Resource.class).where("relation_id", "=", relation_id));
            } else {
                String sql = "select resource.* from resource inner join download_resource on download_resource.resource_id=resource.id where download_resource.status = 3 and resource.relation_id = '" +
                        escapeLiteral(relation_id) + "' order by resource.create_time desc";
                resourceList = dbUtils.findAll(Resource.class, sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resourceList;
    }

    /**
     * Returns the first row the query yields, or null when it yields none or fails.
     */
    public Photo findPhoto(int id, String relation_id) {
        Photo photo = null;
        try {
            List<Photo> photoList = dbUtils.findAll(Selector
                    .from(Photo.class).where("relation_id", "=", relation_id).where("id", "==", id));
            if (photoList != null && photoList.size() > 0) {
                photo = photoList.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Up to num photos of the relation, highest id first. A failed query gives null rather than an
     * empty list, so callers must check for null.
     */
    public List<Photo> findPhotos(int num, String relation_id) {
        try {
            List<Photo> photoList = dbUtils.findAll(Selector
                    .from(Photo.class).where("relation_id", "=", relation_id).orderBy("id", true).limit(num));
            if (photoList != null) {
                return photoList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The third argument is compared with the assign_id column. True when a selection row with all
     * three values exists; a failed query gives false.
     */
    public boolean hasUserCourse(int course_id, int user_course_id, int type) {
        User_Course user_course = null;
        try {
            user_course = dbUtils.findFirst(Selector
                    .from(User_Course.class).where("course_id", "=", course_id)
                    .and("user_course_id", "=", user_course_id)
                    .and("assign_id", "=", type));
            if (user_course != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Up to num chat rows of the relation, highest id first. A failed query gives null rather than
     * an empty list.
     */
    public List<Chat> findChats(int num, String relation_id) {
        try {
            List<Chat> chatList = dbUtils.findAll(Selector
                    .from(Chat.class).where("relation_id", "=", relation_id).orderBy("id", true).limit(num));
            if (chatList != null) {
                return chatList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the chat row with this id. A failure is only printed.
     */
    public void deleteChat(int id) {
        try {
            dbUtils.delete(Chat.class, WhereBuilder.b("id", "==", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * The descending order makes this the highest chat id of the relation. 0 when there is none.
     */
    public int findFirstChatId(String relation_id) {
        int id = 0;
        try {
            List<Chat> chatList = dbUtils.findAll(Selector
                    .from(Chat.class).where("relation_id", "=", relation_id).orderBy("id", true));
            if (chatList.size() > 0 && chatList != null) {
                id = chatList.get(0).getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Like count of the photo with this id, taken from the first matching row. 0 when the photo is
     * missing or the query fails.
     */
    public int getPhotoZanCount(int id) {
        try {
            List<Photo> photoList = dbUtils.findAll(Selector
                    .from(Photo.class).where("id", "==", id));
            if (photoList != null && photoList.size() > 0) {
                return photoList.get(0).getZan_count();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Writes the user's zan value and the total count in one parameterized statement. There is no
     * DbException wrapper here, so an SQL error from SQLiteDatabase reaches the caller as a
     * runtime exception.
     */
    public void updatePhotoZan(int id, int zan, int zanCount) {
        dbUtils.getDatabase().execSQL("update photo set zan=?,zan_count=? where id=?", new Object[]{zan, zanCount, id});
    }

    /**
     * 根据id删除照片
     */
    public void deletePhoto(int id) {
        // Deletes the photo row by id. Errors are printed and otherwise ignored.
        try {
            dbUtils.delete(Photo.class, WhereBuilder.b("id", "==", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据模式查找课程
     */
    public List<DownCourse> queryDownCoursesByMode(int mode, int id, String lecturer) {
        // Picks one SQL string by mode. Modes 1 to 3 append userCourseColumns and are mapped with
        // isUserCourse 1; every other mode reads only the 23 course columns and gets assign_id 0,
        // assign_name "" and user_course_id -1. The id argument is a completion-year prefix in
        // mode 3, a category id in modes 8 and 10 and a class id in mode 9; lecturer is read only
        // by mode 11.
        List<DownCourse> downCourseList = new ArrayList<>();
        String sql = null;

        switch (mode) {
            case 1:
                // 课程选课
                sql = courseColumns + userCourseColumns + " from course inner join user_course on user_course.course_id= course.id where user_course.status = 0 and user_course.type=0 and course.deleted = 0 order by user_course.elective_time desc";
                break;
            case 2:
                // Unlike modes 1 and 3, this joins user_course on course.course_id rather than
                // course.id, excludes type 2 instead of requiring type 0, and has no order by.
                sql = courseColumns + userCourseColumns + " from course inner join user_course on user_course.course_id= course.course_id where user_course.status = 0 and user_course.type<>2 and course.deleted = 0 ";
                break;
            case 3:
                //已完成的课程
                sql = courseColumns + userCourseColumns + " from course inner join user_course on user_course.course_id= course.id where user_course.status = 1 and user_course.complete_year like '" + id + "%' and course.deleted = 0 order by course.course_no";
                break;
            case 4:
                // 课程下载
                sql = courseColumns + " from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where user_course.user_course_id=scorm.user_course_id and course.deleted = 0 order by download_course.[create_time] desc";
                break;
            case 5:
                //最新
                sql = courseColumns + " from course inner join channel on channel.course_id= course.id where channel.channel_id = 1 and datetime(create_time) > '" + DateUtil.getBetweenTime(-30) + "' and course.deleted = 0 ORDER BY channel.sn";
                break;
            case 6:
                sql = courseColumns + " from course inner join channel on channel.course_id= course.id where channel.channel_id = 2 and course.deleted = 0 ORDER BY channel.sn";
                break;
            case 7:
                sql = courseColumns + " from course inner join channel on channel.course_id= course.id where channel.channel_id = 3 and course.deleted = 0 ORDER BY channel.sn";
                break;
            case 8:
                //课程目录下课程
                sql = courseColumns + " from course where (category like '%," + id + ",%' or category like '" + id + ",%' or category like '%," + id + "' or category like " + id + ") and course.deleted = 0 order by course.course_no";
                break;
            case 9:
                // 班级课程
                sql = courseColumns + " from course inner join user_course on user_course.course_id= course.id inner join class_course on class_course.course_id = course.id where class_course.class_id = " + id + " and course.deleted = 0 order by course.course_no";
                break;
            case 10:
                //课程目录单个课程下课程
                sql = courseColumns + " from course where (category like '%," + id + ",%' or category like '" + id + ",%' or category like '%," + id + "' or category like " + id + ") and course.deleted = 0 order by course.course_no";
                break;

            case 11:
                // 讲师课程，单引号转义
                sql = courseColumns + " from course where lecturer = '" + String.valueOf(lecturer).replace("'", "''") + "' and course.deleted = 0 order by course.course_no";
                break;

        }

        // The flag decides how many columns queryDownCourses reads, so it has to agree with
        // whether the SQL above appended userCourseColumns.
        if (mode >= 1 && mode <= 3) {
            // 已选课程
            downCourseList = queryDownCourses(sql, 1);
        } else {
            downCourseList = queryDownCourses(sql, 0);
        }

        return downCourseList;
    }

    /**
     * 课程列表
     */
    public List<DownCourse> queryDownCourses(String sql, int isUserCourse) {
        // Maps each row by column position, not by name, so the SQL must begin with courseColumns.
        // isUserCourse 1 reads assign_id, assign_name and user_course_id from indices 23 to 25; -1
        // reads only 23 and 24 and sets user_course_id to -1; any other value fills 0, "" and -1
        // without reading past index 22.
        List<DownCourse> downCourseList = new ArrayList<>();

        try {
            Cursor cursor = dbUtils.execQuery(sql);
            while (cursor.moveToNext()) {
                DownCourse downCourse = new DownCourse();
                downCourse.setId(cursor.getInt(0));
                downCourse.setCourse_no(cursor.getString(1));
                downCourse.setCourse_name(cursor.getString(2));
                downCourse.setCategory(cursor.getString(3));
                downCourse.setCourse_introduction(cursor.getString(4));
                downCourse.setLogo1(cursor.getString(5));
                downCourse.setLogo2(cursor.getString(6));
                downCourse.setCourse_type(cursor.getInt(7));
                downCourse.setCourseware_type(cursor.getInt(8));
                downCourse.setLecturer(cursor.getString(9));
                downCourse.setLecturer_avatar(cursor.getString(10));
                downCourse.setLecturer_introduction(cursor.getString(11));
                downCourse.setElective_count(cursor.getInt(12));
                downCourse.setComment_score(cursor.getDouble(13));
                downCourse.setComment_count(cursor.getInt(14));
                downCourse.setPeriod(cursor.getInt(15));
                downCourse.setCredit(cursor.getDouble(16));
                downCourse.setIs_test(cursor.getInt(17));
                downCourse.setCreate_time(cursor.getString(18));
                downCourse.setDeleted(cursor.getInt(19));
                downCourse.setSn(cursor.getInt(20));
                // flag is not read from the query; each row starts with false.
                downCourse.setFlag(false);
                downCourse.setDefinition(cursor.getInt(21));
                downCourse.setCourse_id(cursor.getInt(22));
                if (isUserCourse == 1) {
                    downCourse.setAssign_id(cursor.getInt(23));
                    downCourse.setAssign_name(cursor.getString(24));
                    downCourse.setUser_course_id(cursor.getInt(25));
                } else if (isUserCourse == -1) {
                    downCourse.setAssign_id(cursor.getInt(23));
                    downCourse.setAssign_name(cursor.getString(24));
                    downCourse.setUser_course_id(-1);
                } else {
                    downCourse.setAssign_id(0);
                    downCourse.setAssign_name("");
                    downCourse.setUser_course_id(-1);
                }
                downCourseList.add(downCourse);
            }

            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return downCourseList;
    }

    /**
     * 获取完成的课程
     */
    public List<DownCourse> findCompletedCourses(String year) {
        // Same prefix match on complete_year as mode 3, but the year goes through escapeLiteral,
        // type 2 selections are excluded and the selection columns are read (isUserCourse 1).
        return queryDownCourses(courseColumns + userCourseColumns + " from course inner join user_course on user_course.course_id= course.id where user_course.complete_year like '" + escapeLiteral(year) +
                "%' and user_course.status = 1 and user_course.type<>2 and course.deleted = 0 order by course.course_no", 1);
    }

    /**
     * 删除type为0和1的选课记录
     */
    public void deleteUserCourses() {
        // Two deletes, one for type 0 and one for type 1; rows with any other type, such as 2,
        // stay. If the first delete throws, the second is skipped.
        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.delete(User_Course.class, WhereBuilder.b("type", "=", 0));
            dbUtils.delete(User_Course.class, WhereBuilder.b("type", "=", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除目录下课程并保存新课程
     */
    public void replaceCoursesInCategory(int category_id, List<Course> courses) {
        // Deletes every course whose category list contains category_id (the same four patterns as
        // mode 8) inside a transaction, then removes any rows that still share an id with an
        // incoming course, since those may sit under other categories. saveAll then inserts each
        // incoming id once. For category 4 with new courses 10 and 11: rows listing 4 go first,
        // then any row with id 10 or 11, then both new rows are saved.
        String sql = "delete from course where category like '%," + category_id + ",%' or category like '" + category_id + ",%' or category like '%," + category_id + "' or category like " + category_id;
        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.getDatabase().beginTransaction();
            dbUtils.execNonQuery(sql);
            dbUtils.getDatabase().setTransactionSuccessful();
            dbUtils.getDatabase().endTransaction();
            for (int i = 0; i < courses.size(); i++) {
                dbUtils.delete(Course.class, WhereBuilder.b("id", "=", courses.get(i).getId()));
            }
            dbUtils.saveAll(courses);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程id查找scorm
     */
    public List<Scorm> findScormsForCourse(int course_id, int mode) {
        List<Scorm> scormList = new ArrayList<>();
        try {
            // Every scorm row of the course. A DbException is dropped silently and leaves the
            // empty list.
            scormList = dbUtils.findAll(Scorm.class, WhereBuilder.b("course_id", "=", course_id));
        } catch (DbException e) {
        }

        return scormList;
    }


    /**
     * 判断是否选了用户的课程，没有则删除下载表记录和课程文件
     */
    public void cleanupCourseFiles(int course_id, String course_no) {
        // Deletes download records and the course folder only when no user_course row for the
        // course remains. The pattern course_id\_% with escape '\' makes the underscore literal:
        // for course 5 it matches "5_12" but not "52_1", which a bare '5_%' would also match
        // because _ stands for any one character.
        try {
            List<User_Course> userCourses = dbUtils.findAll(Selector
                    .from(User_Course.class).where("course_id", "=", course_id));
            if (userCourses.size() <= 0) {
                // 彻底删除课程
                String sql = "delete from download_course where download_course.[course_sco_id] like '" + course_id + "\\_%' escape '\\'";
                dbUtils.getDatabase().execSQL(sql);

                // The folder comes from MyApplication.getCourseDir(course_no), so files are keyed
                // by course number while the records are keyed by course id.
                File file = new File(MyApplication.getCourseDir(course_no));
                FileUtils.deleteFile(file);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除课程的下载记录和课程文件，选课记录保留
     */
    public void deleteDownload(int course_id, String course_no) {
        // Bound-argument form of the course_id\_% pattern from cleanupCourseFiles. Unlike that
        // method, it deletes without first checking user_course.
        dbUtils.getDatabase().execSQL("delete from download_course where course_sco_id like ? escape '\\'",
                new Object[]{course_id + "\\_%"});
        FileUtils.deleteFile(new File(MyApplication.getCourseDir(course_no)));
    }

    /**
     * 选课后，课程的scorm归入新的选课记录
     */
    public void updateUserCourseId(String course_id, int user_course_id) {
        // Moves every scorm row of the course to the new selection id, so joins that require
        // scorm.user_course_id to equal the selection's id, as in mode 4, keep finding them.
        dbUtils.getDatabase().execSQL("update scorm set user_course_id = ? where course_id = ?",
                new Object[]{user_course_id, course_id});
    }

    /**
     * 选课后，记录课程所属的指派
     */
    public void updateCourseAssign(String course_id, int assign_id) {
        // Delete then insert leaves the course with a single assign row holding the new assign_id,
        // however many rows it had before.
        dbUtils.getDatabase().execSQL("delete from assign where course_id = ?", new Object[]{course_id});
        dbUtils.getDatabase().execSQL("insert into assign (course_id, assign_id) values (?, ?)",
                new Object[]{course_id, assign_id});
    }

    /**
     * 根据课程的id删除选课活动
     */
    public void deleteUserCourse(int course_id, String course_no, int user_course_id) {
        // Removes only the row matching both the course id and the selection id.
        // cleanupCourseFiles then removes downloads and files only if that was the course's last
        // selection.
        try {
            dbUtils.delete(User_Course.class, WhereBuilder.b("course_id", "=", course_id)
                    .and("user_course_id", "=", user_course_id));
            cleanupCourseFiles(course_id, course_no);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据GroupId查找该scorm
     */
    public List<Scorm> findScormsByGroup(String group_id, int course_id) {
        List<Scorm> scormList = new ArrayList<>();
        try {
            // Every scorm row with this group_id. A DbException is dropped silently and leaves the
            // empty list.
            scormList = dbUtils.findAll(Scorm.class, WhereBuilder.b("group_id", "=", group_id));
        } catch (DbException e) {
        }
        return scormList;
    }

    /**
     * 根据资源id获取资源下载状态
     */
    public int getDownloadResourceStatus(String resource_id) {
        // Status of the first download_resource row for the resource. 0 when none exists or the
        // query fails.
        int status = 0;
        try {
            Download_resource download_resource = dbUtils.findFirst(Selector
                    .from(Download_resource.class).where("resource_id", "==", resource_id));
            if (download_resource != null) {
                status = download_resource.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 根据资源id获取资源下载进度，没有记录时为0
     */
    public int getDownloadResourceProgress(String resource_id) {
        // max() collapses any number of rows to one value and gives null when there are none,
        // which ifnull turns into 0. longForQuery then reads that single number, so this never
        // throws for a missing record.
        return (int) DatabaseUtils.longForQuery(dbUtils.getDatabase(),
                "select ifnull(max(progress), 0) from download_resource where resource_id = ?", new String[]{resource_id});
    }

    /**
     * 根据id删除资源下载记录
     */
    public void deleteDownloadResource(String resource_id) {
        try {
            // Removes every download_resource row of the resource. Errors are printed.
            dbUtils.delete(Download_resource.class, WhereBuilder.b("resource_id", "=", resource_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据id删除课程下载记录
     */
    public void deleteDownloadCourse(String course_sco_id) {
        try {
            dbUtils.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 插入资源
     */
    public void saveDownloadResource(Download_resource download_resource) {
        try {
            // save inserts a new row on each call, unlike saveDownloadCourse, which uses
            // saveOrUpdate.
            dbUtils.save(download_resource);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查找所有未完成的下载资源
     */
    public List<Download_resource> findPendingResources() {
        try {
            // Rows in status 2, oldest create_time first, since orderBy with one argument sorts
            // ascending. A failed query gives null.
            List<Download_resource> download_resourceList = dbUtils.findAll(Selector
                    .from(Download_resource.class).where("status", "=", "2").orderBy("create_time"));
            if (download_resourceList != null) {
                return download_resourceList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 查找所有未完成的下载课程
     */
    public List<Download_Course> findDownloadingCourses() {
        try {
            // Status 1 or 7, oldest first. These are the values hasDownloadingCourses tests and
            // the ones resetDownloadStatuses moves to 6 and 4.
            List<Download_Course> download_courseList = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "1").or("status", "=", "7").orderBy("create_time"));
            if (download_courseList != null) {
                return download_courseList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找所有未完成的下载课程
     */
    public List<Download_Course> findPausedCourses() {
        try {
            // Status 4 or 6, oldest first. These are exactly the values resetDownloadStatuses
            // writes.
            List<Download_Course> download_courseList = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "4").or("status", "=", "6").orderBy("create_time"));
            if (download_courseList != null) {
                return download_courseList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找所有未开始下载的课程
     */
    public List<Download_Course> findWaitingCourses() {
        try {
            // Status 2, 3 or 1, oldest first. Status 1 rows are also returned by
            // findDownloadingCourses.
            List<Download_Course> download_courseList = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "2").or("status", "=", "3").or("status", "=", "1").orderBy("create_time"));
            if (download_courseList != null) {
                return download_courseList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 查询待下载资源数量
     */
    public int countDownloadingResources() {
        int size = 0;
        try {
            // Counts download_resource rows in status 1 by loading them. 0 on error.
            List<Download_resource> download_resourceList = dbUtils.findAll(Selector
                    .from(Download_resource.class).where("status", "=", "1"));
            if (download_resourceList != null) {
                size = download_resourceList.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * 查找下载中（正在下载&&暂停中）的课程数量
     */
    public int countDownloadingCourses() {
        int size = 0;
        try {
            // Counts rows in status 2 or 3, the two values pauseDownloadingCourses turns into 1.
            List<Download_Course> download_courseList = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "2").or("status", "=", "3"));
            if (download_courseList != null) {
                size = download_courseList.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * 查找该资源
     */
    public Resource findResource(String id) {
        Resource resource = null;
        try {
            // First resource with this id, or null when none exists or the query fails.
            resource = dbUtils.findFirst(Selector
                    .from(Resource.class).where("id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * 改变下载资源状态
     */
    public void updateResourceStatus(String resource_id, int status) {
        // The int status is concatenated and resource_id is escaped. The update only commits
        // because setTransactionSuccessful runs before endTransaction; ending without it would
        // roll the update back.
        String sql = "update download_resource set status = " + status + " where resource_id = '" + escapeLiteral(resource_id) + "'";
        try {
            dbUtils.getDatabase().beginTransaction();
            dbUtils.execNonQuery(sql);
            dbUtils.getDatabase().setTransactionSuccessful();
            dbUtils.getDatabase().endTransaction();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改资源下载进度
     */
    public void updateResourceProgress(String resource_id, int progress) {
        // Same transaction steps as updateResourceStatus but with bound arguments and no catch, so
        // an SQL error reaches the caller.
        dbUtils.getDatabase().beginTransaction();
        dbUtils.getDatabase().execSQL("update download_resource set progress=? where resource_id=?", new Object[]{progress, resource_id});
        dbUtils.getDatabase().setTransactionSuccessful();
        dbUtils.getDatabase().endTransaction();
    }

    /**
     * 根据课程id查找课程下载状态
     */
    public int getDownloadCourseStatus(String course_sco_id) {
        // Returns -1 when no record exists or the query fails, whereas findDownloadStatus returns
        // 0 in the same case; a caller must compare against the default of the method it uses.
        int status = -1;
        try {
            Download_Course download_course = dbUtils.findFirst(Selector
                    .from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
            if (download_course != null) {
                status = download_course.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * 根据课程id查找该课程
     */
    public Download_Course findDownloadCourse(String course_sco_id) {
        Download_Course download_course = null;
        try {
            // First download record for the unit, or null.
            download_course = dbUtils.findFirst(Selector
                    .from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return download_course;
    }


    /**
     * 保存下载课程
     */
    public void saveDownloadCourse(Download_Course download_course) {
        try {
            // saveOrUpdate updates the row when the entity's id already exists and inserts
            // otherwise, so saving the same object again does not add a second row.
            dbUtils.saveOrUpdate(download_course);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据课程scoId查找Course
     */
    public Course findCourseBySco(String course_sco_id) {
        Course course = null;
        // Requires a selection, a scorm row and a download record for the unit. group by course.id
        // keeps one row per course, and the first by course_no is returned. Errors give null and
        // are dropped silently.
        String sql = "select course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where download_course.[course_sco_id] ='" + escapeLiteral(course_sco_id) + "' and course.deleted = 0 group by course.id order by course.course_no";
        List<Course> courseList = new ArrayList<Course>();
        try {
            courseList = dbUtils.findAll(Course.class, sql);
            if (courseList != null && courseList.size() > 0) {
                course = courseList.get(0);
            }
        } catch (DbException e) {
        }
        return course;
    }


    /**
     * 根据课程SCO查找scorm
     */
    public Scorm findScormBySco(String course_sco_id) {
        // The join with download_course means a unit without a download record yields null.
        // Grouping by sco_id keeps one row per unit; errors are dropped silently.
        String sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where download_course.[course_sco_id] ='" + escapeLiteral(course_sco_id) + "' group by scorm.sco_id";
        List<Scorm> scormList;
        Scorm scorm = null;
        try {
            scormList = dbUtils.findAll(Scorm.class, sql);
            if (scormList.size() > 0) {
                scorm = scormList.get(0);
            }
        } catch (DbException e) {
        }
        return scorm;
    }


    /**
     * 更新课程选课人数
     */
    public void updateCourseElectiveCount(int course_id, int elective_count) {
        // Bound arguments, matched on course.id.
        dbUtils.getDatabase().execSQL("update course set elective_count=? where id=?", new Object[]{elective_count, course_id});
    }

    /**
     * 根据课程id获取选课人数
     */
    public int getElectiveCount(int course_id) {
        int elective_count = 0;
        try {
            // Matches the course_id column, whereas updateCourseElectiveCount matches the id
            // column. No row or a failed query gives 0.
            Course course = dbUtils.findFirst(Selector
                    .from(Course.class).where("course_id", "=", course_id));
            if (course != null) {
                elective_count = course.getElective_count();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return elective_count;
    }


    /**
     * 根据user_course_id计算课程学习进度百分比
     */
    public double computeCourseProgress(int course_id, int user_course_id) {
        double progress = 0;
        List<Scorm_Sync> scorm_syncList = new ArrayList<>();
        try {
            // The course is found by its course_id column and the selection by course id plus
            // selection id; either can be null.
            Course course = dbUtils.findFirst(Selector
                    .from(Course.class).where("course_id", "=", course_id));
            User_Course user_course = dbUtils.findFirst(Selector
                    .from(User_Course.class).where("course_id", "=", course_id)
                    .and("user_course_id", "=", user_course_id));
            scorm_syncList = dbUtils.findAll(Selector
                    .from(Scorm_Sync.class).where("course_id", "=", course_id)
                    .and("user_course_id", "=", user_course_id));
            // Each unit's session_time is converted to whole minutes by integer division before
            // adding, so 119 seconds counts as 1 and 59 seconds as 0. getSessionTime is called
            // once per scorm_sync row.
            int t_session_time = 0;
            for (int j = 0; j < scorm_syncList.size(); j++) {
                int session_time = getSessionTime(user_course_id, scorm_syncList.get(j).getCourse_sco_id()) / 60;
                t_session_time += session_time;
            }
            // A selection in status 1 counts as 100 whatever time was spent. With no selection or
            // no course, progress stays 0.
            if (user_course != null && user_course.getStatus() == 1) {
                progress = 100;
            } else if (user_course != null && course != null) {
                try {
                    // Stored progress is treated as a fraction and added before scaling. With
                    // t_session_time 30, period 60 and stored progress 0.2, the result is (0.5 +
                    // 0.2) * 100 = 70. The sum is then capped at 100. A period of 0 adds no time share
                    // (a double division by 0 throws nothing; it gives NaN, which BigDecimal refuses).
                    progress = ((course.getPeriod() > 0 ? t_session_time / (double) course.getPeriod() : 0) + user_course.getProgress()) * 100;
                } catch (Exception e) {
                    progress = 0;
                }
                if (progress >= 100) {
                    progress = 100;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // new BigDecimal(double) keeps the exact binary value, and rounding half up to one decimal
        // turns 66.666… into 66.7 while 70.0 stays 70.0.
        BigDecimal b = new BigDecimal(progress);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 根据SCO查找scorm，再根据user_course_id查找scoreSync，返回学习位置
     */
    public int getScoLessonLocation(String course_sco_id, int user_course_id) {
        int lesson_location = 0;
        try {
            // Resolves the scorm row first, so a unit missing from the scorm table gives 0 even
            // when scorm_sync has a row for it. The location itself comes from getLessonLocation.
            Scorm scorm = dbUtils.findFirst(Selector
                    .from(Scorm.class).where("course_sco_id", "=", course_sco_id));
            if (scorm != null) {
                lesson_location = getLessonLocation(user_course_id, scorm.getCourse_sco_id());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lesson_location;
    }


    /**
     * 根据用户课程id更新课程百分比
     */
    public void updateUserCourseProgress(int course_id, double progress, int user_course_id) {
        // Matched on both course_id and user_course_id, so other selections of the same course
        // keep their value. The value is written exactly as given.
        dbUtils.getDatabase().execSQL("update user_course set progress=? where course_id=? and user_course_id=?", new Object[]{progress, course_id, user_course_id});
    }


    /**
     * 检查是否下载完成
     */
    public boolean isDownloadCompleted(String course_sco_id) {
        Download_Course download_course;
        try {
            // True only for a record in status 5, the value findCoursesByDownloadStatus treats as
            // finished.
            download_course = dbUtils.findFirst(Selector
                    .from(Download_Course.class).where("course_sco_id", "=", course_sco_id).and("status", "=", 5));
            if (download_course != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 根据课程id检查课程下载状态
     */
    public int findDownloadStatus(String course_sco_id) {
        // 0 when no record exists or the query fails; getDownloadCourseStatus uses -1 for the same
        // case.
        int status = 0;
        Download_Course download_course = null;
        try {
            download_course = dbUtils.findFirst(Selector
                    .from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
            if (download_course != null) {
                status = download_course.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * 更新下载课程状态
     */
    public void updateDownloadCourseStatus(String course_sco_id, int status) {
        // The int status is concatenated and the unit id is escaped. Errors are printed.
        String sql = "update download_course set status = " + status + " where course_sco_id = '" + escapeLiteral(course_sco_id) + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程id更新下载百分比
     */
    public void updateDownloadCourseProgress(String course_sco_id, float progress) {
        // The float progress is bound as an argument and matched on course_sco_id.
        dbUtils.getDatabase().execSQL("update download_course set progress=? where course_sco_id=?", new Object[]{progress, course_sco_id});
    }


    /**
     * 根据id删除下载课程的记录
     */
    public void removeDownloadCourse(String course_sco_id) {
        try {
            // Same delete as deleteDownloadCourse: every record with this course_sco_id.
            dbUtils.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据课程id检查是否有下载完成的课程
     */
    public boolean hasDownloadedCourse(int course_id) {
        List<Download_Course> download_courseList = new ArrayList<Download_Course>();
        // True when at least one unit of the non-deleted course has a download in status 5.
        // Grouping by sco_id keeps one row per unit.
        String sql = "select download_course.* from download_course inner join scorm on scorm.[course_sco_id] = download_course.[course_sco_id] inner join course on course.[id] = scorm.[course_id] where download_course.[status]=5 and course.[id]='" + course_id + "' and course.deleted = 0 and course.deleted = 0 group by scorm.sco_id";
        try {
            download_courseList = dbUtils.findAll(Download_Course.class, sql);
            if (download_courseList != null && download_courseList.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 查找是否有等待下载和下载中的课程
     */
    public boolean hasDownloadingCourses() {
        List<Download_Course> download_courseList = null;
        try {
            // Status 1 or 7, the same pair findDownloadingCourses selects.
            download_courseList = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "1").or("status", "=", "7"));
            if (download_courseList != null && download_courseList.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 检查是否有下载课程未完成
     */
    public boolean hasIncompleteDownloads() {
        List<Download_Course> download_courseList = null;
        try {
            // Any row with a status other than 5 counts, paused ones included.
            // hasUnfinishedDownloadCourses runs the same query.
            download_courseList = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "!=", "5"));
            if (download_courseList != null && download_courseList.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 根据课程id查找该课程下的scorm
     */
    public List<Scorm> findScormsOfCourse(int course_id, int course_no) {
        List<Scorm> scormList = new ArrayList<Scorm>();
        try {
            // Every scorm row of the course; errors leave the empty list.
            scormList = dbUtils.findAll(Selector
                    .from(Scorm.class).where("course_id", "=", course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return scormList;
    }


    /**
     * 查找所有的下载课程
     */
    public List<Download_Course> findAllDownloadCourses() {
        try {
            // The whole download_course table. A failed query gives null; cleanupOrphanDownloads
            // iterates this result.
            List<Download_Course> download_course = dbUtils.findAll(Selector
                    .from(Download_Course.class));
            if (download_course != null) {
                return download_course;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 更新下载课程状态
     */
    public void pauseDownloadingCourses() {
        // Sends rows in status 2 or 3 back to 1, the status that findDownloadingCourses and
        // hasDownloadingCourses look for.
        dbUtils.getDatabase().execSQL("update download_course set status= 1 where status=2 or status = 3");
    }

    /**
     * 根据课程scoId查找下载课程
     */
    public Download_Course findDownloadCourseBySco(String course_sco_id) {
        try {
            // Same lookup as findDownloadCourse: the first record for the unit, or null.
            Download_Course download_course = dbUtils.findFirst(Selector
                    .from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
            if (download_course != null)
                return download_course;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 检查是否有未完成的下载课程
     */
    public boolean hasUnfinishedDownloadCourses() {
        List<Download_Course> download_courseList = null;
        try {
            // Same query as hasIncompleteDownloads.
            download_courseList = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "!=", "5"));
            if (download_courseList != null && download_courseList.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 根据scoId查找课程
     */
    public Course findDistinctCourseBySco(String course_sco_id) {
        // Unlike findCourseBySco, this needs only a scorm row, not a selection or download record,
        // so it still finds the course after its selection has been removed.
        // cleanupOrphanDownloads depends on that.
        String sql = "select distinct course.* from course inner join scorm on scorm.[course_id] = course.id where scorm.[course_sco_id] ='" + escapeLiteral(course_sco_id) + "' and course.deleted = 0 order by course.course_no";
        List<Course> courseList;
        Course course = null;
        try {
            courseList = dbUtils.findAll(Course.class, sql);

            if (courseList.size() > 0) {
                course = courseList.get(0);
            }
        } catch (DbException e) {
            return null;
        }
        return course;
    }


    /**
     * 根据scoId查找scorm
     */
    public Scorm findScormByCourseScoId(String course_sco_id) {
        // Reads scorm directly, so a unit without a download record is still found, unlike
        // findScormBySco.
        String sql = "select scorm.* from scorm where scorm.[course_sco_id] ='" + escapeLiteral(course_sco_id) + "' group by scorm.sco_id";
        List<Scorm> scormList;
        Scorm scorm = null;
        try {
            scormList = dbUtils.findAll(Scorm.class, sql);

            if (scormList.size() > 0) {
                scorm = scormList.get(0);
            }
        } catch (DbException e) {
            return null;
        }
        return scorm;
    }


    /**
     * 根据状态查找课程
     */
    public List<Course> findCoursesByDownloadStatus(int type) {
        String sql;
        // Type 5 lists courses with a unit download in status 5; any other value lists courses
        // with a unit download in another status. A course with both kinds of unit appears in both
        // lists, and distinct removes duplicates from the joins.
        if (type == 5) {
            // 下载完成
            sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id " +
                    "inner join scorm on scorm.[course_id] = course.id " +
                    "inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id " +
                    "where download_course.[status]=5 " +
                    "and course.deleted = 0 order by download_course.[create_time] desc";
        } else {
            //正在下载
            sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id " +
                    "inner join scorm on scorm.[course_id] = course.id " +
                    "inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id " +
                    "where download_course.[status]<>5 " +
                    "and course.deleted = 0 order by download_course.[create_time] desc";
        }
        List<Course> courseList = new ArrayList<>();
        try {
            courseList = dbUtils.findAll(Course.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return courseList;
    }


    /**
     * 根据下载状态查找下载课程中的scorm
     */
    public List<Scorm> findDownloadedScorms(int status, int course_id) {
        // Units of one course that have a download record and a selection of that course. The
        // course id is concatenated as an int.
        String firstSql = "select scorm.* from scorm " +
                "inner join download_course on download_course.[course_sco_id]=scorm.course_sco_id " +
                "inner join course on course.id=scorm.course_id " +
                "inner join user_course on user_course.course_id=course.id " +
                "where user_course.course_id=scorm.course_id and course.id=" + course_id;
        String sql;

        // Status 5 picks finished units and any other value the rest, each unit once through
        // grouping by sco_id, in scorm.id order.
        if (status == 5) {
            // 下载完成
            sql = firstSql + " and download_course.[status]=5 group by scorm.sco_id order by scorm.id";
        } else {
            sql = firstSql + " and download_course.[status]<>5 group by scorm.sco_id order by scorm.id";
        }
        List<Scorm> scormList = new ArrayList<>();
        try {
            scormList = dbUtils.findAll(Scorm.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return scormList;
    }


    /**
     * 重置下载课程状态
     */
    public void resetDownloadStatuses() {
        // The order of the two statements matters only in that neither output is an input of the
        // other: 1 and 2 become 6, then 3 and 7 become 4, so no row moves twice. The results are
        // what findPausedCourses selects.
        dbUtils.getDatabase().execSQL("update download_course set status= 6 where status=1 or status=2");
        dbUtils.getDatabase().execSQL("update download_course set status= 4 where status=3 or status=7");


    }


    /**
     * 删除scorm的下载文件和下载记录
     */
    public void deleteScormDownload(Scorm scorm) {
        // The course is resolved through findCourseBySco, which needs a selection and a download
        // record for the unit. The folder is the first segment of sco_url: "lesson1/index.html"
        // gives "lesson1", a folder under the course number.
        Course course = findCourseBySco(scorm.getCourse_sco_id());
        String dir = scorm.getSco_url().split("/")[0];
        try {
            String filePath = MyApplication.getCourseSubDir(course.getCourse_no(), dir);
            File file = new File(filePath);
            FileUtils.deleteFile(file);
        } catch (Exception e) {
        }
        // Any failure in the block above, including a course that could not be found, is dropped,
        // and this record delete still runs.
        String sql = "delete from download_course where download_course.[course_sco_id]='" + escapeLiteral(scorm.getCourse_sco_id()) + "'";
        dbUtils.getDatabase().execSQL(sql);
    }

    /**
     * 更新发布类型
     */
    public void updateCoursewareType() {
        // Rewrites every course with courseware_type 6 to 1.
        dbUtils.getDatabase().execSQL("update course set courseware_type= 1 where courseware_type=6");
    }


    /**
     * 根据课程id和assign名称查找assign的id
     */
    public int getAssignIdByName(int courseId, String assignName) {
        try {
            // First assign_id for the course and assign name. -1 when none matches or the query
            // fails.
            List<User_Course> user_coursesList = dbUtils.findAll(Selector
                    .from(User_Course.class).where("course_id", "=", courseId).and("assign_name", "=", assignName));
            if (user_coursesList.size() > 0) {
                return user_coursesList.get(0).getAssign_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 查找用户选课id
     */
    public int findUserCourseIdOfType0(int courseId) {
        try {
            // user_course_id of the first type 0 selection of the course, or -1 when there is
            // none.
            List<User_Course> user_course = dbUtils.findAll(Selector
                    .from(User_Course.class).where("type", "=", 0).and("course_id", "=", courseId));
            if (user_course.size() > 0) {
                return user_course.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 查找type为1的用户选课id
     */
    public int findUserCourseIdOfType1(int courseId) {
        try {
            // user_course_id of the first type 1 selection of the course, or -1 when there is
            // none.
            List<User_Course> user_course = dbUtils.findAll(Selector
                    .from(User_Course.class).where("type", "=", 1).and("course_id", "=", courseId));
            if (user_course.size() > 0) {
                return user_course.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 根据课程id、课程assign_id查找user_course_id
     */
    public int findUserCourseIdByAssign(int course_id, int assign_id) {
        try {
            // Also requires class_id 0, so selections tied to a class are skipped.
            List<User_Course> user_course = dbUtils.findAll(Selector
                    .from(User_Course.class).where("course_id", "=", course_id)
                    .and("assign_id", "=", assign_id).and("class_id", "=", 0));
            if (user_course.size() > 0) {
                return user_course.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 根据课程id和assign_id删除assign记录
     */
    public void deleteAssign(String courseId, int assignId) {
        try {
            // Both keys must match, so other assign rows of the same course stay.
            dbUtils.delete(Assign.class, WhereBuilder.b("course_id", "=", courseId).and("assign_id", "=", assignId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取选课完成百分比
     */
    public double getUserCourseProgress(int user_course_id) {
        double progress = 0;
        try {
            // Raw stored progress of the first selection with this id, returned without scaling. 0
            // when none exists.
            User_Course user_course = dbUtils.findFirst(Selector
                    .from(User_Course.class).where("user_course_id", "=", user_course_id));
            if (user_course != null) {
                progress = user_course.getProgress();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return progress;

    }


    /**
     * 根据用户课程id，获取课程时长
     */
    public int getSessionTime(int user_course_id, String course_sco_id) {
        Scorm_Sync scorm_sync;
        int session_time = 0;
        try {
            // First scorm_sync row for the selection and the unit. 0 when there is none;
            // computeCourseProgress calls this for each unit.
            scorm_sync = dbUtils.findFirst(Selector
                    .from(Scorm_Sync.class).where("user_course_id", "=", user_course_id)
                    .and("course_sco_id", "=", course_sco_id));
            if (scorm_sync != null) {
                session_time = scorm_sync.getSession_time();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return session_time;
    }


    /**
     * 获取学习次数
     */
    public int getLearnTimes(int user_course_id, String course_sco_id) {
        int learn_times = 0;
        try {
            // 0 when no row exists, which recordLearnTimes relies on to store 1 in a newly
            // inserted row.
            Scorm_Sync scorm_sync = dbUtils.findFirst(Selector
                    .from(Scorm_Sync.class).where("user_course_id", "=", user_course_id)
                    .and("course_sco_id", "=", course_sco_id));
            if (scorm_sync != null) {
                learn_times = scorm_sync.getLearn_times();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return learn_times;
    }


    /**
     * 根据用户id、课程id，获取学习位置
     */
    public int getLessonLocation(int user_course_id, String course_sco_id) {
        int lesson_location = 0;
        try {
            // Saved position of the unit for this selection, or 0 when there is no row.
            Scorm_Sync scorm_sync = dbUtils.findFirst(Selector
                    .from(Scorm_Sync.class).where("user_course_id", "=", user_course_id)
                    .and("course_sco_id", "=", course_sco_id));
            if (scorm_sync != null) {
                lesson_location = scorm_sync.getLesson_location();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lesson_location;
    }

    /**
     * 删除无对应选课的学习记录，返回学习时长大于0的记录
     */
    public List<Scorm_Sync> findActiveScormSyncs() {
        List<Scorm_Sync> scormSyncList = new ArrayList<>();
        try {
            // The delete runs first, so rows whose selection no longer exists are gone before the
            // read. Only rows with session_time above 0 are returned; errors are dropped and leave
            // the empty list.
            String sql = "delete from scorm_sync where scorm_sync.user_course_id not in (select user_course_id from user_course)";
            dbUtils.getDatabase().execSQL(sql);

            scormSyncList = dbUtils.findAll(Selector.from(Scorm_Sync.class)
                    .where("session_time", ">", "0").and("course_sco_id", "like", "%_%"));
            if (scormSyncList.size() > 0) {
                return scormSyncList;
            }

        } catch (DbException e) {
        }

        return scormSyncList;
    }


    /**
     * Sync rows of one selection of one course whose session_time is above 0. Empty on error.
     */
    public List<Scorm_Sync> findActiveScormSyncsOf(int course_id, int user_course_id) {
        List<Scorm_Sync> scormSyncList = new ArrayList<>();
        try {
            scormSyncList = dbUtils.findAll(Selector.from(Scorm_Sync.class)
                    .where("session_time", ">", 0).and("course_id", "=", course_id).and("user_course_id", "=", user_course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return scormSyncList;
    }


    /**
     * 根据SCO、返回sco_id
     */
    public String getScoId(String course_sco_id) {
        String scoId = "";
        try {
            // sco_id of the unit, or "" when its scorm row is missing.
            Scorm scorm = dbUtils.findFirst(Selector
                    .from(Scorm.class).where("course_sco_id", "=", course_sco_id));
            if (scorm != null) {
                scoId = scorm.getSco_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return scoId;
    }


    /**
     * Existence test the update-or-insert methods below run to choose between an UPDATE and a new
     * row keyed by course_sco_id and user_course_id.
     */
    private boolean hasScormSync(String course_sco_id, int user_course_id) {
        Scorm_Sync scorm_sync;
        try {
            scorm_sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
                    .where("course_sco_id", "=", course_sco_id)
                    .and("user_course_id", "=", user_course_id));
            if (scorm_sync != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a new scorm_sync row. The course_id argument is used only when no scorm row has this
     * course_sco_id; otherwise the scorm row's course_id replaces it.
     */
    private void insertScormSync(int user_course_id, String course_sco_id, String last_learn_time,
                                 int learn_times, int lesson_location, int session_time, int course_id) {
        Scorm_Sync scorm_sync = new Scorm_Sync();
        scorm_sync.setCourse_sco_id(course_sco_id);
        scorm_sync.setLast_learn_time(last_learn_time);
        scorm_sync.setLearn_times(learn_times);
        scorm_sync.setLesson_location(lesson_location);
        scorm_sync.setSession_time(session_time);
        scorm_sync.setUser_course_id(user_course_id);
        scorm_sync.setCourse_id(course_id);
        try {
            Scorm scorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id", "=", course_sco_id));
            if (scorm != null) {
                scorm_sync.setCourse_id(scorm.getCourse_id());
            }
            dbUtils.save(scorm_sync);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新session_time
     */
    public void updateScormSessionTime(String course_sco_id, int session_time, int user_course_id, int course_id) {
        // Overwrites the stored value with session_time rather than adding to it. A new row starts
        // with learn_times 0, lesson_location 0 and an empty last_learn_time.
        if (hasScormSync(course_sco_id, user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set session_time= ? where course_sco_id = ? and user_course_id= ?",
                    new Object[]{session_time, course_sco_id, user_course_id});
        } else {
            insertScormSync(user_course_id, course_sco_id, "", 0, 0, session_time, course_id);
        }
    }


    /**
     * 根据用户id和资源id更新学习次数
     */
    public void recordLearnTimes(Scorm scorm, int user_course_id) {
        // Reads the current count and writes it plus one. For a new row getLearnTimes finds
        // nothing and returns 0, so the row is inserted with 1.
        if (hasScormSync(scorm.getCourse_sco_id(), user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?",
                    new Object[]{getLearnTimes(user_course_id, scorm.getCourse_sco_id()) + 1, scorm.getCourse_sco_id(), user_course_id});
        } else {
            insertScormSync(user_course_id, scorm.getCourse_sco_id(), "", getLearnTimes(user_course_id,
                    scorm.getCourse_sco_id()) + 1, 0, 0, scorm.getCourse_id());
        }
    }

    /**
     * 根据用户id和资源id更新session_time
     */
    public void updateScormSessionTimeOf(int session_time, String course_sco_id, int user_course_id, int course_id) {
        // Same steps as updateScormSessionTime with the arguments in another order.
        if (hasScormSync(course_sco_id, user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set session_time=? where course_sco_id=? and user_course_id=?",
                    new Object[]{session_time, course_sco_id, user_course_id});
        } else {
            insertScormSync(user_course_id, course_sco_id, "", 0, 0, session_time, course_id);
        }
    }

    /**
     * Adds one second to the session_time that no sync has sent yet. The sum is made in SQL, so a
     * sync that has sent and cleared the time meanwhile is counted from 0.
     */
    public void addScormSessionSecond(String course_sco_id, int user_course_id, int course_id) {
        if (hasScormSync(course_sco_id, user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set session_time=session_time+1 where course_sco_id=? and user_course_id=?",
                    new Object[]{course_sco_id, user_course_id});
        } else {
            insertScormSync(user_course_id, course_sco_id, "", 0, 0, 1, course_id);
        }
    }

    /**
     * 根据用户id和某个资源id，更新进度
     */
    public void updateLessonLocation(int lesson_location, String last_learn_time, String course_sco_id, int user_course_id, int course_id) {
        // Updates the location and last_learn_time together. A new row gets both, with learn_times
        // and session_time 0.
        if (hasScormSync(course_sco_id, user_course_id))
            dbUtils.getDatabase().execSQL("update scorm_sync set lesson_location=? , last_learn_time = ? where course_sco_id=? and user_course_id=?",
                    new Object[]{lesson_location, last_learn_time, course_sco_id, user_course_id});
        else insertScormSync(user_course_id, course_sco_id, last_learn_time, 0, lesson_location, 0, course_id);
    }

    /**
     * 根据scoId和user_course_id更新学习次数
     */
    public void recordLearnTimesBySco(String course_sco_id, int user_course_id) {
        // Same counting as recordLearnTimes, but the scorm row is looked up by course_sco_id so
        // that its course_id can go into a new sync row.
        Scorm scorm = null;
        try {
            scorm = dbUtils.findFirst(Selector
                    .from(Scorm.class).where("course_sco_id", "==", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (hasScormSync(course_sco_id, user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?",
                    new Object[]{getLearnTimes(user_course_id, scorm.getCourse_sco_id()) + 1, course_sco_id, user_course_id});
        } else {
            insertScormSync(user_course_id, course_sco_id, "", getLearnTimes(user_course_id,
                    scorm.getCourse_sco_id()) + 1, 0, 0, scorm.getCourse_id());
        }
    }


    /**
     * 根据课程id和user_course_id重置学习次数、学习时长
     */
    public void resetScormSyncTimes(int course_id, int user_course_id) {
        // Zeroes learn_times and session_time for every unit of the selection, while
        // lesson_location and last_learn_time keep their values.
        dbUtils.getDatabase().execSQL("update scorm_sync set learn_times=0, session_time=0 where course_id=? and user_course_id=?",
                new Object[]{course_id, user_course_id});
    }


    /**
     * 根据user_course_id删除scorm_sync
     */
    public void deleteScormSyncs(String course_sco_id, int user_course_id) {
        try {
            // Deletes every sync row of the selection, across all its units.
            dbUtils.delete(Scorm_Sync.class, WhereBuilder.b("user_course_id", "=", user_course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据课程id查找课程的选课记录，按type排序
     */
    public List<User_Course> findUserCourses(int course_id) {
        List<User_Course> user_courseList = new ArrayList<>();
        try {
            // orderBy with one argument sorts ascending by type, so a type 0 selection comes
            // before a type 1 one.
            user_courseList = dbUtils.findAll(Selector
                    .from(User_Course.class).where("course_id", "=", course_id).orderBy("type"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user_courseList;
    }

    /**
     * 查找学习时长大于0的学习记录，按user_course_id分组
     */
    public List<Scorm_Sync> findScormSyncsGroupedByUser() {
        // group by user_course_id returns one row per selection with time above 0. Without an
        // aggregate, SQLite picks which of that selection's rows is returned.
        String sql = "select * from scorm_sync where scorm_sync.session_time >0 group by user_course_id";
        List<Scorm_Sync> scormSyncList = new ArrayList<Scorm_Sync>();
        try {
            scormSyncList = dbUtils.findAll(Scorm_Sync.class, sql);
            if (scormSyncList.size() > 0) {
                return scormSyncList;
            }
        } catch (DbException e) {
        }
        return scormSyncList;
    }


    /**
     * 清理本地化文件
     */
    public void cleanupOrphanDownloads(List<User_Course> user_courseList) {
        List<Download_Course> download_courseList = findAllDownloadCourses();
        // For each download record, looks in the given list for a selection whose course id
        // followed by an underscore appears in the record's course_sco_id.
        for (int i = 0; i < download_courseList.size(); i++) {
            boolean found = false;
            User_Course user_course = null;
            Download_Course download_course = download_courseList.get(i);
            for (int j = 0; j < user_courseList.size(); j++) {
                User_Course selection = user_courseList.get(j);
                if (download_course.getCourse_sco_id().contains(selection.getCourse_id() + "_")) {
                    // 已选课或者是其他状态
                    found = true;
                    user_course = selection;
                    break;
                }
            }

            // With no match: the running HttpHandler kept in CourseDownloader.handlers under that
            // course_sco_id is cancelled, DownloadCourseService is told to start the next
            // download, and the course's files are cleaned up. cleanupCourseFiles checks the
            // user_course table again, so files are removed only when the table also has no
            // selection for the course.
            if (!found) {
                HttpHandler<File> handler = CourseDownloader.handlers.get(download_course.getCourse_sco_id());
                if (handler != null) {
                    handler.cancel();
                }
                // findDistinctCourseBySco is used because it needs only a scorm row, not a
                // selection.
                Course course = findDistinctCourseBySco(download_course.getCourse_sco_id());
                DownloadCourseService.getInstance(context).startNextDownload();
                if (course != null) {
                    cleanupCourseFiles(course.getId(), course.getCourse_no());
                }
            }
        }

    }

    public void syncScorm(String course_sco_id, int user_course_id) {
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal: it's becomes it''s. A
     * null value becomes the text "null".
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

}
