/*
 * Immutable book entry. The constructor sets all seven fields once, and there are no setters, so
 * the getters always return the constructor's values.
 */
package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A recommended book of a course, read from the course's books.xml.
 */
public class RecommendBook {

	private String press;
	private String name;
	private String author;
	private String publication_time;
	private String price;
	private String logo; // cover file name
	private String url; // detail page name

	/**
	 * The arguments follow field order: press, name, author, publication_time, price, logo, url.
	 * All are Strings, so swapping two arguments still compiles but stores each value in the wrong
	 * field.
	 */
	public RecommendBook(String press, String name, String author, String publication_time,
			String price, String logo, String url) {
		this.press = press;
		this.name = name;
		this.author = author;
		this.publication_time = publication_time;
		this.price = price;
		this.logo = logo;
		this.url = url;
	}

	public String getPress() {
		return press;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublication_time() {
		return publication_time;
	}

	public String getPrice() {
		return price;
	}

	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}

}
