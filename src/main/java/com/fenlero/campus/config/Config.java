/*
 * Holds the broadcast action names and the server endpoint addresses that the rest of the app
 * uses. Most endpoints are built by appending a controller path, such as AccountEvent, TopicEvent,
 * SchoolEvent or BusinessEvent, to the private base URL. Upload, download, image and message
 * endpoints are full literals instead. Every member is a static final compile-time constant, so
 * its value is inlined into the classes that read it. Changing a value therefore means recompiling
 * those callers as well.
 */
package com.fenlero.campus.config;

public class Config {
	/**
	 * GetMassageBroadcase.onReceive acts only on intents whose action equals this string.
	 */
	public final static String ACTION_MESSAGE = "com.fenlero.GetMassageBroadcase";
	/**
	 * The base ends with '/', so each appended path starts without a slash: URL +
	 * "AccountEvent/login" simply joins the two. Being private, it is reachable only through the
	 * full endpoint constants.
	 */
	private static final String URL = "https://m.campusapp.example/campus/";
	/**
	 * A plain number among the addresses; nothing in this class uses it.
	 */
	public static final int IMAGE_SLEEP_TIME = 5000;
	/**
	 * GetMassageBroadcase makes this action explicit with setPackage to stop the message service.
	 */
	public final static String ACTION_MESSAGE_SERVCE = "com.fenlero.GetMessageServce";
	/**
	 * Public, unlike URL, and no constant here is built from it, so changing URL does not move it.
	 */
	public static final String URL_IMAGE = "https://rs.campusapp.example/campus/";
	/**
	 * These concatenations are constant expressions, evaluated at compile time.
	 */
	public static final String URL_GET_PERSON_DETAIL = URL + "AccountEvent/getPersonDetail";
	public static final String URL_UPDATE_PASSOWRD = URL + "AccountEvent/editPassword";
	public static final String URL_UPDATE_RESETPWD = URL + "AccountEvent/resetPassword";
	public static final String URL_EDIT_PERSON_DETAIL = URL + "AccountEvent/editAccount";
	public static final String URL_USER_REGISTER = URL + "AccountEvent/register";
	public static final String URL_USER_LOGIN = URL + "AccountEvent/login";
	public static final String URL_EDIT_ACCOUNT_IMG = URL
			+ "AccountEvent/editAccountImg";
	public static final String URL_GETVERSION = URL + "AccountEvent/getSystemVersion";
	/**
	 * This resolves to the same path as URL_GET_TOPIC_COMMENT, so both names reach one endpoint
	 * and must change together.
	 */
	public static final String URL_GET_TOPICCOMMENT = URL + "TopicEvent/getTopicComment";
	public static final String URL_GET_TOPIC_COMMENT = URL + "TopicEvent/getTopicComment";
	public static final String URL_POST_TOPIC_COMMENT = URL + "TopicEvent/saveComment";
	public static final String URL_PUBLISH_TOPIC = URL + "TopicEvent/saveTopic";
	public static final String URL_GET_MY_RANKING = URL + "TopicEvent/getMyRanking";
	/**
	 * The topic ranking lives under TopicEvent, while the level, balance, friend and save-money
	 * rankings below use AccountEvent.
	 */
	public static final String URL_GET_TOPIC_RANKING = URL
			+ "TopicEvent/getTopicRankingByPostion";
	public static final String URL_GET_LEVEL_RANKING = URL
			+ "AccountEvent/getLevelRanking";
	public static final String URL_GET_BALANCE_RANKING = URL
			+ "AccountEvent/getBalanceRanking";
	public static final String URL_GET_FRIEND_RANKING = URL
			+ "AccountEvent/getMyfriendRanking";
	public static final String URL_GET_SAVEMONEY_RANKING = URL
			+ "AccountEvent/getSavemoneyRanking";
	public static final String URL_GET_WEATHER = URL + "SchoolEvent/getWeather";

	public static final String URL_GET_ACCOUNTBYID = URL + "AccountEvent/getAccountById";
	/**
	 * Splitting a concatenation over two lines still yields one compile-time constant.
	 */
	public static final String URL_SAVE_DENOUNCE_INFO = URL
			+ "AccountEvent/saveDenounceInfo";
	public static final String URL_GET_MESSAGE = URL + "AccountEvent/getAllMessage";
	public static final String URL_GET_MESSAGE_EDIT = URL
			+ "AccountEvent/editMessageStatus";
	public static final String URL_CAMPUS_CURRENCY_LIST = URL
			+ "AccountEvent/getCampusCurrencyList";

	// 上传Log信息，
	public static final String URL_Save_Log = URL + "TopicEvent/saveLog";

	// 在黑名单中的人的列表
	public static final String URL_BLACK_PERSON = URL + "AccountEvent/getBlackPerson";
	// 取消关注或拉黑信息
	public static final String URL_CANCEL_ATTENTION_OR_BLAC = URL
			+ "TopicEvent/cancelAttentionOrBlack";

	// 学校信息
	public static final String URL_SCHOOL = URL + "SchoolEvent/getAllSchoolInfo";

	/**
	 * Single orders go to BusinessEvent/saveOrder, while cart orders use saveShoppingOrder further
	 * down.
	 */
	public static final String URL_SHANGPIN_YUDING = URL + "BusinessEvent/saveOrder";

	/** 保存点击数据 **/

	public static final String URL_TOPIC_SAVE_CLICK = URL + "TopicEvent/saveClick";

	/** 关注和取消关注，拉黑和取消拉黑 **/
	public static final String URL_TOPIC_SAVE_ATTENTIONORBLACK = URL
			+ "TopicEvent/saveAttentionOrBlack";

	// 图片上传接口
	public static final String URL_UPLOAD_IMAGE = "https://www.campusapp.example/rs/uploadTopicImg?category=topic";
	/**
	 * A full literal on its own host, so changing URL leaves it unchanged. It already carries a
	 * query string, so added parameters must begin with '&'. It differs from the topic upload only
	 * by type=1 and category=user.
	 */
	public static final String URL_UPLOAD_IMAGE_USER = "https://www.campusapp.example/rs/uploadTopicImg?type=1&category=user";
	/**
	 * Also independent of URL and carries no query parameters.
	 */
	public static final String URL_GET_WX_PIC = "https://www.campusapp.example/rs/download";

	/** 学校课表 **/

	public static final String URL_SCHOOL_INFO = URL + "SchoolEvent/getAllSchool";

	// 老师信息
	public static final String URL_SCHOOL_TEACH_IINFO = URL
			+ "SchoolEvent/getTeachers";

	// 老师置顶
	public static final String URL_SCHOOL_TEACH_TOP = URL
			+ "SchoolEvent/saveTeacherFavour";

	// 获取点赞列表
	public static final String URL_GET_ZAN = URL + "TopicEvent/getTopicGoodList";
	// 获取短信TEST
	public static final String URL_GET2_MSG = URL
			+ "AccountEvent/registerSendMobileCode";

	// 获取短信TEST接口
	public static final String URL_GET_MSG = URL
			+ "AccountEvent/sendMobileCode";

	// 获取置顶帖
	public static final String URL_GET_TOPIC = URL + "TopicEvent/getAllTopic";
	// 获取消息(通知)
	public static final String URL_MESSAGE = "https://admin.campusapp.example/msg/waitMsg";

	/** 获取推荐商品 **/

	public static final String URL_COMMODITY_lIST = URL + "BusinessEvent/getIsRecommendList";

	// 获取推荐商品
	public static final String URL_RECOMMEND_COMMODITY = URL
			+ "BusinessEvent/getRecommendHome";

	// 获取饿了么商家
	public static final String URL_BUSINESS_EVENT_GET_ALLADVERV = URL
			+ "BusinessEvent/getAlladverv";

	// 获取附近商家
	public static final String URL_NEARBY_SHOPS = URL
			+ "BusinessEvent/getAllBusiness";
	
	// 获取商家详情
	public static final String URL_BUSINESS_DETAIL = URL
			+ "BusinessEvent/getBusinessDetail";

	// 推荐商品
	public static final String URL_GET_RECOMMEND_LIST = URL
			+ "BusinessEvent/getRecommendList";

	// 保存消息
	public static final String URL_SAVE_MESSAGE = URL + "AccountEvent/saveMessage";

	// 共同好友
	public static final String URL_GET_USER_IN_FORMATION_LIST = URL
			+ "TopicEvent/getUserInformationList";

	// 商品详情
	public static final String URL_GET_PRODUCT_DETAIL = URL
			+ "BusinessEvent/getProductDetail";

	// 最超值商家
	public static final String URL_GET_BEST_BUSINESS = URL
			+ "BusinessEvent/getBestBusiness";

	// 保存备注名
	public static final String URL_SAVE_REMARKNAME = URL + "AccountEvent/saveRemarkName";

	// 商家详情中的商品订单

	public static final String URL_SHANGJIA_SHANGPIN = URL
			+ "BusinessEvent/getBusinessProduct";

	// 商家详情中的商家评论

	public static final String URL_SHANGJIA_PINGLUN = URL
			+ "BusinessEvent/getBusinessComment";

	// 保存商家评论

	public static final String URL_SAVE_BUSINESS_COMMENT = URL
			+ "BusinessEvent/saveBusinessComment";

	// 购物车
	public static final String URL_SHANGPIN_ADDCAT = URL
			+ "BusinessEvent/joinShopping";

	// 购物车提交
	public static final String URL_SHOPCAT_SUBMIT = URL
			+ "BusinessEvent/saveShoppingOrder";

	// 获取购物车清单
	public static final String URL_SHANGPIN_GETCAT = URL
			+ "BusinessEvent/getShoppingList";

	// 清空订单

	public static final String URL_SHOPCAT_CLEAR = URL
			+ "BusinessEvent/delOrderProduct";

	// 最超值推荐

	public static final String URL_GET_BIGGEST_DISCOUNT = URL
			+ "BusinessEvent/getBiggestDiscount";

	// 订单列表

	public static final String URL_INDENT_LIST = URL + "BusinessEvent/getOrderList";

	// 删除订单

	public static final String URL_DELETE_ORDER = URL + "BusinessEvent/deleteOrder";

	// 删除消息

	public static final String URL_ACCOUNT_EVENT_DELET_MESSAGE = URL
			+ "AccountEvent/deletMessage";

	// 我的关注列表
	public static final String URL_GET_FRIEND_TOPIC = URL + "TopicEvent/getFrientTopic";

	// 删除帖子
	public static final String URL_DELETE_TOPIC = URL + "TopicEvent/deleteTopic";

	/**
	 * Sits under TopicEvent beside deleteTopic, but is a separate endpoint path.
	 */
	public static final String URL_DELETE_INFORMATION = URL
			+ "TopicEvent/deleteInformation";

	// 获取当前用户路人帖

	public static final String URL_GET_PERSON_TOPIC = URL
			+ "TopicEvent/getPersonTopic";

	// 获取未读消息
	public static final String URL_GET_MESSAGENUM = URL
			+ "AccountEvent/getMessageNum";
}
