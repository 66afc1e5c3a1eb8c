/*
 * Holds a parsed question reply: a datetime value and a list of questions. Each question has a
 * title, the answer text and its options. The nested types are static, so they can be built
 * without an outer instance. All fields are public and matched by name when parsed. Each toString
 * nests the lists' own toString, so printing the outer bean prints every question and every
 * option.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

public class QuestionDatetimeBean {

    /**
     * datetime : 1521366489
     * QuestionListBean : [{"QuestionTitle":"下列封建社会生产关系中，能更好地激发农民的生产积极性的生产关系是（）","QuestionResult":"B.封建个体经济","OptionListBean":[{"option":"A.封建国家土地所有制和农奴制"},{"option":"B.封建个体经济"},{"option":"C.封建大土地所有制和雇佣劳动"},{"option":"D.封建集体所有制生产关系"}]}]
     */

    public int datetime;
    /**
     * The field has the same name as the nested type. The JSON key must match this field name
     * exactly, capital letters included.
     */
    public List<com.callerix.cloudclassroom_nxwy.bean.QuestionDatetimeBean.QuestionListBean> QuestionListBean;

    @Override
    public String toString() {
        return "QuestionDatetimeBean [datetime=" + datetime +
                ", QuestionListBean=" + QuestionListBean +
                "]";
    }

    /**
     * Each question holds its options as a list, in the same order as in the reply.
     */
    public static class QuestionListBean {
        /**
         * QuestionTitle : 下列封建社会生产关系中，能更好地激发农民的生产积极性的生产关系是（）
         * QuestionResult : B.封建个体经济
         * OptionListBean : [{"option":"A.封建国家土地所有制和农奴制"},{"option":"B.封建个体经济"},{"option":"C.封建大土地所有制和雇佣劳动"},{"option":"D.封建集体所有制生产关系"}]
         */

        public String QuestionTitle;
        /**
         * In the sample, QuestionResult is the full text of the right option, letter included,
         * such as "B." followed by the option text. It matches the option string itself, not an
         * index.
         */
        public String QuestionResult;
        /**
         * As with the outer list, this field shares its name with its element type OptionListBean.
         */
        public List<OptionListBean> OptionListBean;

        @Override
        public String toString() {
            return "QuestionListBean [" +
                    "QuestionTitle=" + QuestionTitle +
                    ", QuestionResult=" + QuestionResult +
                    ", OptionListBean=" + OptionListBean +
                    "]";
        }
    }

    /**
     * One option holds a single string, with its letter prefix included in the sample.
     */
    public static class OptionListBean {
        /**
         * option : A.封建国家土地所有制和农奴制
         */

        public String option;

        @Override
        public String toString() {
            return "OptionListBean [option=" + option +
                    ']';
        }
    }
}
