package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * 推荐
 *
 */
public class Recommend {

	/**
	 * Gson maps each field from the JSON key of the same name. recommend_teacher is a single
	 * object, while the other payloads are lists.
	 */
	private int status; // 状态值
	private List<RecommendBig> recommend_big; // 推荐大图
	private List<RecommendSmall> recommend_small; // 推荐小图
	private RecommendTeacher recommend_teacher; // 讲师风采
	/**
	 * The field name "category" must match the JSON key, even though its element type is
	 * Recommend_Category.
	 */
	private List<Recommend_Category> category; // 培训分类下的课程

	/**
	 * 
	 * @return status 状态值
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置状态值
	 * 
	 * @param status
	 *            状态值
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 获得推荐大图
	 * 
	 * @return 推荐大图
	 */
	public List<RecommendBig> getRecommend_big() {
		return recommend_big;
	}

	/**
	 * 设置推荐大图
	 * 
	 * @param recommend_big
	 *            推荐大图
	 */
	public void setRecommend_big(List<RecommendBig> recommend_big) {
		this.recommend_big = recommend_big;
	}

	/**
	 * 获得小图
	 * 
	 * @return 推荐小图
	 */
	public List<RecommendSmall> getRecommend_small() {
		return recommend_small;
	}

	/**
	 * 设置小图
	 * 
	 * @param recommend_small
	 *            推荐小图
	 */
	public void setRecommend_small(List<RecommendSmall> recommend_small) {
		this.recommend_small = recommend_small;
	}

	/**
	 * 获得讲师风采
	 * 
	 * @return 讲师风采
	 */
	public RecommendTeacher getRecommend_teacher() {
		return recommend_teacher;
	}

	/**
	 * 设置讲师风采
	 * 
	 * @param recommend_teacher
	 *            讲师风采
	 */
	public void setRecommend_teacher(RecommendTeacher recommend_teacher) {
		this.recommend_teacher = recommend_teacher;
	}

	/**
	 * 获得培训分类
	 * 
	 * @return 培训分类下的课程
	 */
	public List<Recommend_Category> getCategory() {
		return category;
	}

	/**
	 * 设置培训分类
	 * 
	 * @param category
	 *            培训分类
	 */
	public void setCategory(List<Recommend_Category> category) {
		this.category = category;
	}

}
