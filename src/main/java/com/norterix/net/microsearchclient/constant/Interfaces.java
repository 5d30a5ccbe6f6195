package com.norterix.net.microsearchclient.constant;

/**
 * Only static fields are declared here, with no methods, so code uses the values as
 * Interfaces.NAME and never needs an instance.
 */
public class Interfaces {
	/**
	 * Path segment placed right after the host in most prefixes. Changing it moves every address
	 * built from it, but not URLIMAGE, URLQUAN, UPDATE_VERSION, UPDATE_APK or the fully literal
	 * addresses, because those spell their paths out themselves.
	 */
	private static final String VSUN = "/weixun";
	/**
	 * Fully literal address, so changing Constant.HOST or VSUN has no effect on it, unlike
	 * USER_CHINAPAY_VOID, which is built on URL.
	 */
	public static final String USER_CHINAPAY = "http://203.0.113.10/weixun/admin.php/interfaceupmp/user_ChinaPay";

	/**
	 * Fixed literal for sharing, independent of Constant.HOST, so it keeps pointing at the same
	 * page whatever host the other endpoints use.
	 */
	public static final String SHARE_VSUN = "http://www.clinic-portal.example/PageForExtension.html";
	
	private static final String URL = "http://" + Constant.HOST + VSUN + "/admin.php/interface/";
	/**
	 * Base for the interfaceNew controller. Constants whose names differ only in letter case from
	 * URL-based ones, such as USER_DOC_REPLY_LIST, resolve here instead, so they reach a different
	 * controller.
	 */
	private static final String URLNEW = "http://" + Constant.HOST + VSUN + "/admin.php/interfaceNew/";
	/**
	 * Base for the mall endpoints, covering hospital detail, orders, products, comments and the
	 * mall index further down.
	 */
	private static final String URLMALL = "http://" + Constant.HOST + VSUN + "/admin.php/interfaceMall/";
	/**
	 * Base for the V-coin endpoints at the end of the file: awards, prizes, the wallet, daily
	 * tasks and sign-ins, and presents.
	 */
	private static final String URLINTEGRAL = "http://" + Constant.HOST + VSUN + "/admin.php/Integral/";
	
	
    /**
     * Unlike the other prefixes, this one has no VSUN segment and points at the quanba forum
     * article controller under the configured host. getCategory and createArticle are built on it.
     */
    private static final String URLQUAN = "http://" + Constant.HOST +"/quanba/index.php/forum/article/";
    /**
     * Literal full address with a fixed host. Its path ends the same way URLQUAN + "searchArticle"
     * would, but it does not follow Constant.HOST.
     */
    public static final String searchArticle = "http://api.clinic-portal.example/quanba/index.php/forum/article/searchArticle";
	
	private static final String URLKNOW = "http://" + Constant.HOST + VSUN + "/admin.php/interfaceKnow/";

	/**
	 * Base for the information-service controller. In this file only GETADVERTISINGLISTTOPONE is
	 * built on it.
	 */
	private static final String NEWURL = "http://" + Constant.HOST + VSUN + "/admin.php/IInformationService/";
	
	private static final String URLHOME = "http://" + Constant.HOST + VSUN + "/admin.php/InterfaceHome/";

	/**
	 * Base for the JPush controller, used by SUBMITUSERAPPOINTMENTTODOCTOR, onlineDoctorService,
	 * USERCHAT and GETDOCTORMESSAGELIST.
	 */
	private static final String JURL = "http://" + Constant.HOST + VSUN + "/admin.php/InterfaceJPush/";
	
	/**
	 * Holds exactly the same text as JURL, so SUBMITUSERQUESTION lands on the same controller as
	 * the JURL-based constants.
	 */
	private static final String JURL_SUBMIT = "http://" + Constant.HOST + VSUN + "/admin.php/InterfaceJPush/";

	/**
	 * Base for the user-service controller. The attention-doctor and case-list endpoints are built
	 * on it.
	 */
	private static final String IUSURL = "http://" + Constant.HOST + VSUN + "/admin.php/IUserService/";

	/**
	 * Base for the doctor-service controller, used by getDoctorDetail and getDoctorSubjectList.
	 */
	private static final String IDURL1 = "http://" + Constant.HOST + VSUN + "/admin.php/IDoctorService/";

	// 静态页面地址前缀
	private static final String HTMLURL = "http://" + Constant.HOST + VSUN + "/data/system/";
	
	public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";

	/**
	 * The first endpoint constant. It can use URLNEW because that prefix is declared above; naming
	 * a prefix by its simple name before its declaration would be an illegal forward reference.
	 */
	public static final String searchDoctor = URLNEW + "searchDoctor";

	/**
	 * Starred-doctor list on the interfaceNew controller, separate from the URL-based
	 * DOCTOR_STAR_LIST further down.
	 */
	public static final String starDoctorList = URLNEW + "starDoctorList";

	// 在线专家服务(未改聊天室)
	public static final String submitUserAppointmentToDoctor = URLNEW + "submitUserAppointmentToDoctor";
	/**
	 * This and the next two constants share the suffix "user_click_pay" and differ only in the
	 * default, keyword or region prefix, so a caller picks one of the three by how the list is
	 * filtered.
	 */
	public static final String DEFAULT_USER_CLICK_PAY = URL + "default_user_click_pay";// 图文咨询科室

	public static final String KEYWORD_USER_CLICK_PAY = URL + "keyword_user_click_pay";// 图文咨询分类

	public static final String REGION_USER_CLICK_PAY = URL + "region_user_click_pay";

	/**
	 * Sorted counterparts of the three click-pay lists above, again split into default, keyword
	 * and region variants on the URL controller.
	 */
	public static final String DEFAULT_DOCTOR_SORT = URL + "default_doctor_sort";

	public static final String KEYWORD_DOCTOR_SORT = URL + "keyword_doctor_sort";

	public static final String REGION_DOCTOR_SORT = URL + "region_doctor_sort";
	// 专病邀请(未改聊天室)
	public static final String regionHospital = URLNEW + "regionHospitalNew";

	/**
	 * Hospital recommendation on interfaceNew. recommended_hospital_list further down is a
	 * separate endpoint on the URL controller.
	 */
	public static final String recommendHospital = URLNEW + "recommendHospital";

	/**
	 * Hospital search on interfaceNew.
	 */
	public static final String searchHospital = URLNEW + "searchHospital";

	/**
	 * Points to the "New" endpoint name, as regionHospital does, even though the constant name has
	 * no suffix.
	 */
	public static final String keywordHospitalSort = URLNEW + "keywordHospitalSortNew";

	// 商城相关
	public static final String hospitalDetail = URLMALL + "hospital_detail";

	/**
	 * Core-item list on interfaceNew. CI_DETAILS and CI_SEARCH_LIST are also built on URLNEW,
	 * while the attention, collection, share, buy and comment CI endpoints use URL.
	 */
	public static final String CORE_ITEMS_LIST = URLNEW + "core_items_list";

	public static final String CI_DETAILS = URLNEW + "ci_details";

	/**
	 * Hospital click-pay lists, split into region, default and keyword variants the same way as
	 * the doctor lists above.
	 */
	public static final String REGION_HOSPITAL_USER_CLICK_PAY = URL + "region_hospital_user_click_pay";

	public static final String DEFAULT_HOSPITAL_USER_CLICK_PAY = URL + "default_hospital_user_click_pay";

	public static final String KEYWORD_HOSPITAL_USER_CLICK_PAY = URL + "keyword_hospital_user_click_pay";

	/**
	 * Sorted hospital lists, again in region, default and keyword variants on the URL controller.
	 */
	public static final String REGION_HOSPITAL_SORT = URL + "region_hospital_sort";

	public static final String DEFAULT_HOSPITAL_SORT = URL + "default_hospital_sort";

	public static final String KEYWORD_HOSPITAL_SORT = URL + "keyword_hospital_sort";

	public static final String recommended_hospital_list = URL + "recommended_hospital_list";

	/**
	 * Advertisement list for a hospital's central issues, on interfaceNew.
	 */
	public static final String hospitalCentralIssueAdList = URLNEW + "hospitalCentralIssueAdList";

	/**
	 * Ends in "know_id/", so callers append the knowledge id as the last path segment. For id 42
	 * the result is URLNEW + "showknowledge/know_id/42".
	 */
	public static final String showKnowledge = URLNEW + "showknowledge/know_id/";

	/**
	 * Doctor reply list on the main URL controller.
	 */
	public static final String DOCTORREPLYPROBLEMLIST = URL + "doctorReplyProblemList";

	public static final String HOSPITALCOREPROJECTLIST = URLNEW + "hospitalCoreProjectList";

	/**
	 * This and GETWECHATFRIENDPICLIST are both WeChat list endpoints on interfaceNew.
	 */
	public static final String GETWECHATARTICLELIST = URLNEW + "getWeChatArticleList";

	public static final String GETWECHATFRIENDPICLIST = URLNEW + "getWeChatFriendpicList";

	/**
	 * Activity payment request on the URL controller.
	 */
	public static final String applyForActivityWePay = URL + "applyForActivityWePay";

	public static final String askinsert = URL + "askinsert";

	/**
	 * Built on JURL_SUBMIT, which has the same text as JURL, with the "New" variant of the
	 * question-submission endpoint name.
	 */
	public static final String SUBMITUSERQUESTION = JURL_SUBMIT + "submitUserQuestionNew";

	public static final String MEMBER_SUB_LIST = URL + "member_sub_list";
	// 分项目回复列表
	public static final String check_reply_list = URL + "check_reply_list";
	// 搜索本次兴趣列表
	public static final String searchreply = URL + "searchreply";
	// 用户-医生回复列表
	public static final String USER_DOC_REPLY_LIST = URLNEW + "user_doc_reply_list";

	/**
	 * Same endpoint name as USER_DOC_REPLY_LIST but on the URL controller rather than URLNEW, so
	 * the two constants are different addresses even though their names differ only in case.
	 */
	public static final String user_doc_reply_list = URL + "user_doc_reply_list";
	// 分享给医生页面
	public static final String DOC_STATEMENT = HTMLURL + "doc_statement.html";
	// 获取电子病历填写协议
	public static final String medical_record = HTMLURL + "medical_record.html";
	// 对话接口
	public static final String user_get_message = URL + "user_get_message";
	// 回复接口
	public static final String user_callback = URL + "user_callback";
	// 获取注册短信验证码-短信验证码
	public static final String get_member_reg_autocode = URL + "get_member_reg_autocode";
	// 注册
	public static final String member_reg = URL + "member_reg";
	// 用户登录接口
	public static final String member_login = URL + "member_login";
	// 找回密码验证码
	public static final String member_forget_pwd_authcode = URL + "member_forget_pwd_authcode";
	// 找回密码
	public static final String member_forget_pwd = URL + "member_forget_pwd";
	// 第三方登录
	public static final String doc_login_by_other = URL + "doc_login_by_other";
	// 用户第一次第三方登录时需要补充基本信息
	public static final String change_member_info = URL + "change_member_info";
	// 问牙齿
	public static final String common_ask = URL + "common_ask";
	// 口腔新闻
	public static final String dental_news = URL + "dental_news";
	// 口腔新闻列表
	public static final String NEWS_LIST = URL + "news_list";
	// 口腔新闻详细
	public static final String NEWS_DETAIL = URL + "news_detail";
	// 微信团队
	public static final String wx_team = URL + "wx_team";
	// 获取我的咨询列表
	public static final String get_my_advice_list = URL + "get_my_advice_list";
	
	/**
	 * Customer-service counterpart of get_my_advice_list on the same controller.
	 */
	public static final String GET_MY_CUSTOMER_ADVICE_LIST = URL + "get_my_customer_advice_list";
    
    /**
     * Single-advice endpoint, next to the list endpoints above it.
     */
    public static final String get_my_advice = URL + "get_my_advice";
    // 获取历史订单
    public static final String get_my_order_list = URL + "get_my_order_list";
	// 提交预约挂号信息
	public static final String SUBMITUSERAPPOINTMENTTODOCTOR = JURL + "submitUserAppointmentToDoctor";
	// 获取我的预约列表
	public static final String appointments_doctor = URL + "appointments_doctor";
	// 获取用户与医生的咨询列表
	public static final String user_advice = URL + "user_advice";
	// 获取用户与指定医生的聊天信息列表
	public static final String user_advice_doc = URL + "user_advice_doc";
	// 在线专家服务(改聊天室)
	public static final String onlineDoctorService = JURL + "onlineDoctorService";

	/**
	 * Doctor-busy check for a user. DOCTOR_IS_BUSY further down is a separate endpoint name on the
	 * same controller.
	 */
	public static final String doctor_busy_user = URL + "doctor_busy_user";
	// 用户与医生聊天记录插入
	public static final String user_advice_reg = URL + "user_advice_reg";
	// 获取管理员
	public static final String user_advice_admin = URL + "user_advice_admin";

	// 聊天图片语音上传
	public static final String receivePictureOrVoice = "http://" + Constant.HOST + VSUN + "/admin.php/interface/receivePictureOrVoice/";
	// 获取医生详情
	public static final String getDoctorDetail = IDURL1 + "getDoctorDetail";
	// 获取医生回答
	public static final String get_doctor_answer = URL + "get_doctor_answer";
	// 搜索关键词
	public static final String search_answer = URL + "search_answer";
	// 获取指定医生回复详情
	public static final String get_one_advice = URL + "get_one_advice";
	// 获取搜索医生回复问题列表
	public static final String USER_SEARCH_ANSWERS = URLNEW + "userSearchAnswers";
	// 获取圈子列表
	public static final String vsunGroupList=URLNEW  + "vsunGroupList";

	// 擅长医院
	public static final String DOCTOR_STAR_LIST = URL + "doctor_star_list";
	// 不同专病对应的医院
	public static final String HOSPITAL_AD = URL + "hospital_ad";
	// 专家列表
	public static final String HOSPITAL_STAR_LIST = URL + "hospital_star_list";
	// 1.2获取专病订阅列表
	public static final String USER_SEE_SUBJECT_LIST = URL + "user_see_subject_list";
	// 1.4获取订阅文章详情
	public static final String USER_SEE_SUBJECT_DETAILS = URL + "user_see_subject_details";
	// 1.6搜索专属文章
	public static final String SUBJECT_USER_SEARCH = URL + "subject_user_search";
	// 1.7查看该主题回复详情
	public static final String CHECK_ONE_REPLY = URL + "user_check_one_reply";

	/**
	 * Doctor message callback for a user, on the main URL controller.
	 */
	public static final String USER_GET_DOCTOR_MSG_CALLBACK = URL + "user_get_doctor_msg_callback";
	// 1.9获取医院核心项目
	public static final String get_core_project = URL + "get_core_project";
	// 1.10获取医院医生
	public static final String get_hospital_doc = URL + "get_hospital_doc";
	// 2.1促销分类列表
	public static final String promotions_list = URL + "promotions_list";
	// 2.2获取医院医生
	public static final String get_doc_list_by_hospital = URL + "get_doc_list_by_hospital";

    // 获取圈子
    public static final String USER_CONTENT_LIST  = URL + "user_content_list";
    
    /**
     * Same words as USER_CONTENT_LIST but with a camel-case name on interfaceNew, so it is a
     * separate address from the URL-based one above.
     */
    public static final String USERCONTENTLIST  = URLNEW + "userContentList";
    
	// 删除圈子
	public static final String USER_DELETE_CONTENT = URL + "user_delete_content";
	// 删除留言
	public static final String USER_DELETE_REVIEW = URL + "user_delete_review";
	// 我看留言板用户的留言
	public static final String USER_REVIEW = URL + "user_review";
	
	/**
	 * Camel-case counterpart of USER_REVIEW. Both sit on the URL controller, but the endpoint
	 * names differ.
	 */
	public static final String USERREVIEW = URL + "userReview";
	// 发表动态
	public static final String USER_PUBLISH_CONTENT = URL + "user_publish_content";
	// 获取未登陆用户好友列表
	public static final String USER_FRIEND_LIST = URL + "user_friend_list";
	// 根据关键字搜索用户
	public static final String USER_SEARCH_FRIEND = URL + "user_search_friend";
	// 根据组搜索用户
	public static final String user_seek_friend = URL + "user_seek_friend";

	/**
	 * Camel-case counterpart of user_seek_friend on the same URL controller, with a different
	 * endpoint name.
	 */
	public static final String USERSEEKFRIEND = URL + "userSeekFriend";
	// 获取用户详细资料
	public static final String USER_FRIEND_DETAILS = URL + "user_friend_details";
	// 用户和用户聊天
	public static final String USER_TO_USER = URL + "user_to_user";
	
	/**
	 * User-to-user chat on the JPush controller, distinct from USER_TO_USER on the main
	 * controller.
	 */
	public static final String USERCHAT = JURL + "userChat";

	/**
	 * Friend addition on interfaceNew, apart from the URL-based friend endpoints around it.
	 */
	public static final String ADDUSERFRIENDS = URLNEW + "addUserFriends";
	// 用户和用户聊天回复接口
	public static final String USER_TO_USER_CALLBACK = URL + "user_to_user_callback";
	// 获取当前登录用户好友列表
	public static final String USER_ADD_FRIEND_LIST = URL + "user_add_friend_list";
	// 判断是否是我的好友
	public static final String USER_IS_ADD_FRIEND = URL + "user_is_add_friend";
	// 用户添加了好友
	public static final String USER_SEEK_FRIEND = URL + "user_seek_friend";
	// 用户删除好友
	public static final String USER_DELETE_FRIEND = URL + "user_delete_friend";
	// 用户增加好友申请信息
	public static final String USER_REQUEST_FRIEND = URL + "user_request_friend";

	// 历史咨询详情
	public static final String CONSULT_HISTORY_DETAILS = URL + "consult_history_details";

	/**
	 * Doctor message list, served by the JPush controller rather than URL.
	 */
	public static final String GETDOCTORMESSAGELIST = JURL+ "getDoctorMessageList";
	
	/**
	 * Endpoint name for sending error logs to the main controller.
	 */
	public static final String ERROR_LOG = URL + "error_log";
    
    /**
     * Medical record retrieval for the user, on the URL controller.
     */
    public static final String USER_GET_MEDICAL_RECORD = URL + "user_get_medical_record";
    
    /**
     * CI search on interfaceNew, while the neighbouring CI attention and collection endpoints use
     * URL.
     */
    public static final String CI_SEARCH_LIST = URLNEW + "ci_search_list";

    /**
     * Attention toggle for a core item. Its list counterpart is MY_CI_ATTENTION_LIST.
     */
    public static final String CI_ATTENTION = URL + "ci_attention";
    //医院核心项目关注列表
    public static final String MY_CI_ATTENTION_LIST = URL + "my_ci_attention_list";
    
    /**
     * Collection endpoint for core items. Note that MY_CI_COLLECT_LIST maps to the endpoint name
     * my_ci_collection_list, not my_ci_collect_list.
     */
    public static final String CI_COLLECTION = URL + "ci_collection";
    
    // 我的收藏
    public static final String MY_CI_COLLECT_LIST = URL + "my_ci_collection_list";
    
    /**
     * Share, buy-list and comment endpoints for core items follow, all on the URL controller.
     */
    public static final String CI_SHARE = URL + "ci_share";
    
    public static final String MY_CI_BUY_LIST = URL + "my_ci_buy_list";
    
    public static final String CI_COMMENT = URL + "ci_comment";
    
    // 评论列表
    public static final String CI_COMMENT_LIST = URL + "ci_comment_list";
    
    /**
     * Payment endpoint on the main controller, next to the ChinaPay entries.
     */
    public static final String USER_UPMP = URL+ "user_upmp";
    
    /**
     * Unlike USER_CHINAPAY, this follows Constant.HOST and VSUN, and it uses the interface
     * controller rather than interfaceupmp.
     */
    public static final String USER_CHINAPAY_VOID = URL+ "user_ChinaPay_void";
    /***
	 * 检查更新
	 */
	public static final String UPDATE_VERSION = "http://" + Constant.HOST + "/download/CalreToClient.xml";
	/**
	 * 更新应用
	 */
	public static final String UPDATE_APK = "http://" + Constant.HOST + "/download/CalreToClient.apk";

    /**
     * Separate endpoint name from doctor_busy_user, though both are on the URL controller.
     */
    public static final String DOCTOR_IS_BUSY = URL + "doctor_is_busy";
    
	// 问答客服1.17
	public static final String USER_CONSULT_CUSTOMER = URL + "user_consult_customer";

	/**
	 * Question-and-answer search by subject item, on interfaceNew.
	 */
	public static final String SEARCHSUBJECTITEMSQUESTIONANSWERLIST = URLNEW+ "searchSubjectItemsQuestionAnswerList";
	// 2.获取广告列表
	public static final String GETADVERTISINGLISTTOPONE =NEWURL+"getAdvertisingListTopOne";
	//3.设置关注医生
	public static final String setUserAttentionDoctor=IUSURL+"setUserAttentionDoctor";
	//4.获取我关注的医生列表
	public static final String getUserAttentionDoctorList =IUSURL+"getUserAttentionDoctorList";
	//5.我的病历本
	public static final String getUserCaseList =IUSURL+"getUserCaseList";
	//6.根据医生id获取对应主题列表
	public static final String getDoctorSubjectList =IDURL1+"getDoctorSubjectList";
	//获取家庭成员列表
	public static final String familyMemberList =URL+"familyMemberList";
	//添加家庭成员
	public static final String addFamilyMember =URL+"addFamilyMember";
	//编辑添加家庭成员
	public static final String editFamilyMember =URL+"editFamilyMember";
	//删除编辑添加家庭成员
	public static final String deleteFamilyMember =URL+"deleteFamilyMember";
	//6.根据主题id相关主题记录
	public static final  String SUBJECT=URL+"subject";
	
	//1-5详情轮播
	public static final String getLatestNews = URLNEW +"getLatestNews";
	//2-4-获取身体部位列表
	public static final String clickBodyPartsList = URLNEW +"clickBodyPartsList";
	//2-6-获取身体部位对应常见症状
	public static final String symptomList = URLNEW +"symptomList";
	//2-8-获取明确症状问题列表
	public static final String symptomQuestionList = URLNEW +"symptomQuestionList";
	//2-10 未明确的症状对应答案
	public static final String knowledgeBaseAnswerList = URLNEW +"knowledgeBaseAnswerList";
	/**
	 * Has the same text as URLNEW, so the pharmacy and prescription constants built on it reach
	 * the same controller as the URLNEW-based ones. It must stay above GETDRUGSTORESERVICELIST,
	 * its first use, because of the forward-reference rule.
	 */
	private static final String URLNEW1 = "http://" + Constant.HOST + VSUN + "/admin.php/interfaceNew/";
	//百事通2.2 正确用药3-12全部问题和3-11常用问题
	public static final String getTabDataList=URLNEW +"getTabDataList";
	//3-6获取常用疾病列表
	public static final String getKnowledgeDiseaseList=URLNEW +"getKnowledgeDiseaseList";
	//3-7 搜索疾病列表
	public static final String searchKnowledgeDiseaseList=URLNEW +"searchKnowledgeDiseaseList";
	//3-1常用报告
	public static final String getAllElectronicReportList=URLNEW +"getAllElectronicReportList";
	//3-14 行业资讯
	public static final String getAllMedicalList=URLNEW +"getAllMedicalList";
	//3-15 行业资讯详情
	public static final String getHtmlER=URLNEW +"getHtmlER";
	//图片地址前缀
	public static final String URLIMAGE = "http://" + Constant.HOST+"/weixun/";
	//创建圈子
	public static final String setVsunGroup =URLNEW+"setVsunGroup";
	//解散圈子
	public static final String deleteVsunGroup =URLNEW+"deleteVsunGroup";
	//退出圈子
	public static final String quitVsunGroup =URLNEW+"quitVsunGroup";
	//获取好友列表
	public static final String user_friend_list_andriod =URLNEW+"user_friend_list_andriod";
	//获取圈成员列表
	public static final String vsunMemberList =URLNEW+"vsunMemberList";
	//创建圈子
	public static final String createVsunGroup =URLNEW+"createVsunGroup";
	//增加圈子成员
	public static final String addGroupMember =URLNEW+"addGroupMember";
	//踢圈子成员
	public static final String kickVsunGroup =URLNEW+"kickVsunGroup";

	// 4.药店服务（药店/药师）
	public static final String GETDRUGSTORESERVICELIST = URLNEW1+ "getDrugstoreServiceList";
	//4.1.药店列表
	public static final String GETDRUGSTORELIST = URLNEW1+ "getDrugstoreList";
	//4.2.药师列表
	public static final String GETPHARMACISTLIST = URLNEW1+ "getPharmacistList";
	//4.3.药店详情
	public static final String GETDRUGSTOREDETAIL = URLNEW1+ "getDrugstoreDetail";
	//4.4.评价列表
	public static final String GETAPPRAISALIST = URLNEW1+ "getAppraisalList";
	//4.5.药师详情
	public static final String GETPHARMACISTDETAIL = URLNEW1+ "getPharmacistDetail";
	//4.6.设置关注药店/药师
	public static final String setAttentionDrugstoreOrPharmacist = URLNEW1+ "setAttentionDrugstoreOrPharmacist";
	//4.7.评价
	public static final String setAppraisal = URLNEW1+ "setAppraisal";
	
	//5.我的处方
	//5.1.处方药品类别列表
	public static final String getDrugCategoryList = URLNEW1+ "getDrugCategoryList";
	//5.2.出售药品列表
	public static final String getDrugLibraryList = URLNEW1+ "getDrugLibraryList";
	//5.3.平台出售药品详情
	public static final String getVsunDrugDetail = URLNEW1+ "getVsunDrugDetail";
	//5.4.药店出售药品详情
	public static final String getDrugstoreDrugDetail = URLNEW1+ "getDrugstoreDrugDetail";
	//5.5.正确用药
	public static final String getDrugInstructions = URLNEW1+ "getDrugInstructions";
	//查看己创建家族列表
	public static final String sub_list =URLNEW+"sub_list";
	//编辑圈子信息
	public static final String editVsunGroup =URLNEW+"editVsunGroup";
	//设置收费圈子
	public static final String openVsunGroup =URLNEW+"openVsunGroup";

	//开启圈子身份认证
	public static final String openVsunGroupCard =URLNEW+"openVsunGroupCard";
	//转让圈子
	public static final String transferVsunGroup =URLNEW+"transferVsunGroup";
	//圈子首页接口
	public static final String vsunIndex =URLNEW+"vsunIndex";

	//圈子：公开课列表接口
	public static final String APPLY_LECTURES_LIST=URLNEW+"applyLecturesList";
	//圈子：申请公开课接口
	public static final String applyLectures=URLNEW+"applyLectures";
	//, 获取预告列表接口
	public static final String getLectureTrailerList=URLNEW+"getLectureTrailerList";
	//圈子：根据收费状态获取圈子
	public static final String getVsunGroupListByFlag=URLNEW+"getVsunGroupListByFlag";
	//圈子：推荐圈子列表
	public static final String recommendGroupList=URLNEW+"recommendGroupList";
	//圈子：设置关注圈子
	public static final String setAttentionGroup=URLNEW+"setAttentionGroup";
	//邀请老师接口
	public static final String inviteTeacher=URLNEW+"inviteTeacher";
	//通过圈子id获取圈子主体信息
	public static final String queryVsunGroupList=URLNEW+"queryVsunGroupList";
	//是否正在授课接口
	public static final String setIsOngoingSpeech=URLNEW+"setIsOngoingSpeech";
	////获取圈当前状态
	public static final String getCurrentGroupStatus=URLNEW+"getCurrentGroupStatus";

	//圈子：获取圈圈分类列表
	public static final String getCategory=URLQUAN+"getCategory";
	//圈子：发布帖子
	public static final String createArticle=URLQUAN+"createArticle";



	//------------------商城订单相关接口------------------
    // 4我的订单列表
    public static final String mall_my_order_list = URLMALL + "mall_my_order_list";
    // 7订单评价(评价内容,评价打分内容数组的键名为评价内容)
    public static final String mall_order_comment = URLMALL + "mall_order_comment";
    // 6取消订单
    public static final String mall_cancel_order = URLMALL + "mall_cancel_order";

	//------------------商城产品相关接口------------------
    // 4商品列表
    public static final String mall_hospital_product_list = URLMALL + "mall_hospital_product_list";
    // 8产品详细信息
    public static final String mall_product_pic_word = URLMALL + "mall_product_pic_word";
    // 5搜索产品列表
    public static final String mall_search_product_list = URLMALL + "mall_search_product_list";
    // 6产品详细信息(代替interfaceMall.php/mall_product_pic_word)
    public static final String mall_product_detail = URLMALL + "mall_product_detail";
    // 7商品列表
    public static final String mall_product_list = URLMALL + "mall_product_list";

	//------------------商城医院相关接口------------------
    // 3医院列表
    public static final String mall_hospital_list = URLMALL + "mall_hospital_list";

	//------------------商城评价相关接口------------------
    // 6商品评价列表
    public static final String mall_product_comment_list = URLMALL + "mall_product_comment_list";
    // 8赞好评
    public static final String mall_approve_comment = URLMALL + "mall_approve_comment";
    // 9判断是否赞好评
    public static final String mall_comment_is_approve = URLMALL + "mall_comment_is_approve";

	//------------------商城主页相关接口------------------
    // 3商城主页
    public static final String MALL_INDEX = URLMALL + "mall_index";

	//------------------商城产品类型相关接口------------------
    // 3商品分类
    public static final String MALL_PRODUCT_TYPE_LIST = URLMALL + "mall_product_type_list";
    
    
    /**
     * Assessment HTML fetch on interfaceNew, separate from the static pages under the data/system
     * prefix.
     */
    public static final String get_senescence_assess_html=URLNEW + "get_senescence_assess_html";
    
    /**
     * The prefix is inlined rather than held in a field, and it points at the sixteenMay
     * controller under VSUN.
     */
    public static final String acquire_user_id="http://"+Constant.HOST+VSUN+"/admin.php/sixteenMay/acquire_user_id";
    
    
    //-------------------出诊圈interface_new_clinic.php页面接口-----------------------------
    private static final String URLCLINIC = "http://" + Constant.HOST + VSUN + "/admin.php/InterfaceClinic/";
    //2.1诊所出诊患者回复美美圈列表
    public static final String get_clinic_comment_list=URLCLINIC+"get_clinic_comment_list";

    //2.2美美圈列表点击查看出诊患者回复美美圈详情
    public static final String get_clinic_detail=URLCLINIC+"get_clinic_detail";

    //2.3点击关注/取消关注 牙之声公告详情
    public static final String USER_ATTENTION_CLINIC =URLCLINIC+"user_attention_clinic";

    //2.4点击牙之声投诉建议按钮
    public static final String IS_ALLOW_COMMENT=URLCLINIC+"is_allow_comment";

    //2.5投诉建议提交
    public static final String USER_COMPLAINTS =URLCLINIC+"user_complaints";

    //2.6出诊圈：  我的牙齿提问，牙医和用户回复内容提交接口
    public static final String USER_QUESTION_COMMENT =URLCLINIC+"user_question_comment";

    //2.7出诊圈：  我的牙齿提问列表后点击列表与牙医聊天
    public static final String USER_CLINIC_CHAT =URLCLINIC+"user_clinic_chat";

    //2.8出诊圈：获取用户出诊圈聊天列表
    public static final String GET_USER_CLINIC_CHAT_LIST=URLCLINIC+"get_user_clinic_chat_list";

	/**
	 * Although it sits among the clinic constants, this uses URLNEW, not URLCLINIC, as does
	 * setRemark below.
	 */
	public static final String userDetail=URLNEW+"userDetail";
	/**
	 * Remark-setting endpoint on interfaceNew, which pairs with userDetail above.
	 */
	public static final String setRemark=URLNEW+"setRemark";
    // 获取一级科室
    public static final String GET_FIRST_SUBJECT = URLCLINIC+"get_first_subject";
    // 获取二级科室
    public static final String GET_SECOND_SUBJECT = URLCLINIC+"get_second_subject";
    // 获取一家诊所出诊时间和地点
    public static final String GET_CLINIC_LIST = URLCLINIC+"get_clinic_list";
    // 发起采购（与医生聊天）
    public static final String send_question = URLCLINIC+"send_question";
    // 会话列表
    public static final String get_advisory_record_list = URLCLINIC+"get_advisory_record_list";
    
    //----------------------------V币相关接口------------------------
    // 获取中奖轮播记录
    public static final String get_awards_list = URLINTEGRAL+"get_awards_list";
    // 抽奖
    public static final String get_prize_list = URLINTEGRAL+"get_prize_list";
    // V币钱包首页
    public static final String VSUN_WALLET_INDEX = URLINTEGRAL+"vsun_wallet_index";
    // 每日任务列表
    public static final String GET_DAILY_TASK_LIST = URLINTEGRAL+"get_daily_task_list";
    // 通知服务器任务完成，领取积分
    public static final String RECORD_INTEGRAL = URLINTEGRAL+"record_integral";
    // 获取签到记录
    public static final String get_daily_sign_list = URLINTEGRAL+"get_daily_sign_list";
    // 签到
    public static final String daily_sign = URLINTEGRAL+"daily_sign";
    // 获取礼品列表
    public static final String get_present_list = URLINTEGRAL+"get_present_list";
    // 获取礼品详情
    public static final String get_present_detail = URLINTEGRAL+"get_present_detail";
    // 兑换
    public static final String get_present_exchange = URLINTEGRAL+"get_present_exchange";
    // 我的奖品列表
    public static final String awards_record = URLINTEGRAL+"awards_record";
}
