/*
 * Holds a parsed class-detail reply: a status, a class message and a list of modules. Each module
 * carries a title in course_module and a list of CourseAllBean courses. A reader walks
 * module_course in order and, within each module, its course list. The accessors only store and
 * return the lists and values, with no copying or checks.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

public class NewClassCourseDetailBean {

    /**
     * status : 1
     * class_message : ここhhフロック一卡通一个孤独
     * module_course : [{"course":[{"course_cover_picture":"http://192.168.102.199/tm/upload/course/b1a1a3c6ca866226.png","course_duration":"1","course_id":"746","course_is_leaning":"0","course_name":"Maven+Nexus环境搭建"}],"course_module":"课程模块一"},{"course":[{"course_cover_picture":"http://192.168.102.199/tm/upload/course/b1a1a3c6ca866226.png","course_duration":"1","course_id":"746","course_is_leaning":"0","course_name":"Maven+Nexus环境搭建"}],"course_module":"课程模块二"}]
     */

    private int status;
    private String class_message;
    /**
     * module_course keeps the modules in list order, and each entry groups courses under one
     * module title.
     */
    private List<ModuleCourseBean> module_course;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClass_message() {
        return class_message;
    }

    public void setClass_message(String class_message) {
        this.class_message = class_message;
    }

    public List<ModuleCourseBean> getModule_course() {
        return module_course;
    }

    public void setModule_course(List<ModuleCourseBean> module_course) {
        this.module_course = module_course;
    }

    /**
     * ModuleCourseBean is a non-static inner class. Code that creates one with new must therefore
     * supply an enclosing NewClassCourseDetailBean instance, for example outer.new
     * ModuleCourseBean().
     */
    public class ModuleCourseBean {
        /**
         * course : [{"course_cover_picture":"http://192.168.102.199/tm/upload/course/b1a1a3c6ca866226.png","course_duration":"1","course_id":"746","course_is_leaning":"0","course_name":"Maven+Nexus环境搭建"}]
         * course_module : 课程模块一
         */

        private String course_module;
        /**
         * As the sample reply shows, the same course id can appear under more than one module. A
         * course count taken across modules may therefore count one course more than once.
         */
        private List<CourseAllBean> course;

        public String getCourse_module() {
            return course_module;
        }

        public void setCourse_module(String course_module) {
            this.course_module = course_module;
        }

        public List<CourseAllBean> getCourse() {
            return course;
        }

        public void setCourse(List<CourseAllBean> course) {
            this.course = course;
        }
    }
}
