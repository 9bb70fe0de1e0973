package com.evriza.owlfun.config;

public interface WeiBoContants {
	/**
	 * 创建应用时申请的APP Key
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Scope 是 OAuth2.0授权机制中authorize接口的一个参数。
	 * 通过Scope，平台将开放更多的微博核心功能给开发者，
	 * 同时也加强用户隐私保护，提升了用户体验，用户在新OAuth2.0授权页中有权利
	 * 选择赋予应用的功能。例如，
	 * 我们通过新OAuth2.0授权设计为应用赋予的权限，
	 * 使得应用可以在不读取用户微博的情况下，
	 * 只有获得用户邮箱信息的权限，就可以获得该用户的邮箱，
	 * 或者获得用户的简单信息，或者获得用户的详细信息。
	 * 目前Scope支持email，direct_messages_read
	 * ，direct_messages_write，
	 * friendships_groups_read，friendships_groups_write
	 * ，statuses_to_me_read，follow_app_official_microblog，
	 * invitation_write。
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"+
			"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
			"follow_app_official_microblog,"+"invitation_write";
	
	/**
	 * 放置你的授权回调页
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";
}
