package com.rentedex.cmp.ui

import android.os.Build
import android.os.Bundle
import android.widget.TextView
import com.rentedex.cmp.R
import com.rentedex.cmp.SpeechApp
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager
import io.rong.calllib.RongCallClient
import io.rong.imkit.RongIM

/**
 * Read-only diagnostics screen. onCreate binds eight TextViews and fills the error-code table.
 * initData then reads the connection state, stored preferences and uc config once and writes them
 * into the views. Nothing refreshes afterwards, so the screen shows a snapshot taken at creation.
 */
class ZhiXinDebugActivity : CMPBaseActivity() {

    /**
     * These views are bound in onCreate before initData writes to them. Touching any of them
     * earlier would throw, because lateinit properties are still unset.
     */
    private lateinit var zxStatusTv: TextView
    private lateinit var zxAppKeyTv: TextView
    private lateinit var zxTokenTv: TextView
    private lateinit var zxErrorCodeTv: TextView
    private lateinit var zxVideoSwitchTv: TextView
    private lateinit var zxVideoPluginTv: TextView
    private lateinit var zxVideoRongSwitchTv: TextView
    private lateinit var zxConfigTv: TextView
    /**
     * Translates the integer saved under "rong_error_code" into a readable description. initMap
     * fills it before initData reads it, and codes absent from it are shown as bare numbers.
     */
    private val map = HashMap<Int, String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugtool)

        zxStatusTv = findViewById(R.id.tv_zx_status)
        zxAppKeyTv = findViewById(R.id.tv_zx_key)
        zxTokenTv = findViewById(R.id.tv_zx_token)
        zxErrorCodeTv = findViewById(R.id.tv_zx_error_code)
        zxVideoSwitchTv = findViewById(R.id.tv_zx_video_switch)
        zxVideoPluginTv = findViewById(R.id.tv_zx_video_plugin)
        zxVideoRongSwitchTv = findViewById(R.id.tv_zx_video_rong_switch)
        zxConfigTv = findViewById(R.id.tv_zx_config)

        // initMap must run before initData, otherwise every stored error code would fall through
        // to its numeric string.
        initMap()
        initData()

    }

    /**
     * Registers each known code with its description. Keys include negatives such as -2, -3 and
     * -1000, so lookups depend on exact key equality, not on any numeric range.
     */
    private fun initMap() {
        map.put(0, "正常")
        map.put(-3, "参数错误（Android 平台）。")
        map.put(-2, "IPC进程意外终止（Android 平台）。")

        //单聊、 会话列表 相关错误码
        map.put(405, "已被对方加入黑名单，消息发送失败。")
        map.put(407, "未在对方的白名单中，消息发送失败。")
        map.put(20604, "发送消息频率过高， 1 秒钟最多只允许发送 5 条消息。")

        //讨论组相关错误码
        map.put(21406, "不在该讨论组中。")

        //群组相关错误码
        map.put(22406, "不在该群组中。")
        map.put(22408, "在群组中已被禁言。")

        //聊天室相关错误码
        map.put(23406, "不在该聊天室中。")
        map.put(23408, "在该聊天室中已被禁言。")
        map.put(23409, "已被踢出并禁止加入聊天室。")
        map.put(23410, "聊天室不存在。")
        map.put(23412, "聊天室接口参数无效。")
        map.put(23414, "聊天室云存储业务未开通。")

        //即时模块相关错误码
        map.put(24012, "通话鉴权失败。")
        map.put(24014, "实时音视频功能未开启。")
        map.put(24016, "实时音视频功能已关闭。")

        //消息相关错误码
        map.put(25101, "消息撤回时，参数错误。")

        //小视频
        map.put(26101, "未开启小视频服务，请到融云开发者后台申请开通。")

        //公众号相关错误码
        map.put(29106, "未关注此公众号。")
        map.put(29201, "无效的公众号。(由会话类型和 Id 所标识的公众号会话是无效的)。")

        //连接相关错误码
        map.put(30001, "当前连接不可用（连接已经被释放）。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(30002, "当前连接不可用。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(30003, "客户端发送消息请求，融云服务端响应超时。")
        map.put(30004, "导航 HTTP 发送失败。如果是偶尔出现此错误，SDK 会做好自动重连，开发者无须处理。对于 iOS 平台，如果一直连接不上，应该是您没有设置好 ATS。ATS 默认只使用 HTTPS 协议，当 HTTP 协议被禁止时 SDK 会一直 30004 错误。您可以在我们 iOS 开发文档中搜索到 ATS 设置。")
        map.put(30007, "导航 HTTP 请求失败。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(30008, "导航 HTTP 返回数据格式错误。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(30010, "Socket 不存在，一般由于没有 connect() 引起的。")
        map.put(30011, "Socket 连接被断开，主要有两种情况，一是用户主动调用 disconnect 之后，Socket 被服务器断开；二是中间路由原因等导致 Socket 断开。")
        map.put(30012, "PING 失败。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(30013, "PING 超时。 建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(30014, "信令发送失败。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(30015, "连接过于频繁。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(30016, "消息大小超限，消息体（序列化成 JSON 格式之后的内容）最大 128k bytes。")
        map.put(30017, "请求内存分配失败，可能是手机内存不够等原因引起的。")

        //连接错误码。
        map.put(31000, "连接 ACK 超时。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(31002, "App Key 错误。请检查您使用的 App Key 是否正确。")
        map.put(31003, "服务器当前不可用（预留）。 建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(31004, "Token 无效。Token 无效一般有以下两种原因。一是 Token 错误，请您检查客户端初始化使用的 App Key 和您服务器获取 Token 使用的 App Key 是否一致；二是 Token 过期，是因为您在开发者后台设置了 Token 过期时间，您需要请求您的服务器重新获取 Token 并再次用新的 Token 建立连接。")
        map.put(31006, "连接重定向。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理。")
        map.put(31007, "BundleID 不正确。请检查您 App 的 BundleID 是否正确。")
        map.put(31008, "App Key 被封禁或已删除。请检查您使用的 App Key 是否正确。")
        map.put(31009, "用户被封禁。请检查您使用的 Token 是否正确，以及对应的 UserId 是否被封禁。")
        map.put(31010, "当前用户在其他设备上登录，此设备被踢下线")
        map.put(32061, "连接被拒绝。建立连接的临时错误码，SDK 会做好自动重连，开发者无须处理.")

        //错误码
        map.put(33001, "SDK 没有初始化，在使用 SDK 任何功能之前，必须先调用 Init。")
        map.put(33002, "数据库错误，请检查您使用的 Token 和 userId 是否正确。")
        map.put(33003, "开发者接口调用时传入的参数错误，请检查接口调用时传入的参数类型和值。")
        map.put(33007, "历史消息云存储业务未开通。")

        // Registered apart from the grouped codes above. A stored -1000 therefore shows this text
        // rather than "-1000".
        map.put(-1000, "开发者接口调用时传入的参数错误。请检查接口调用时传入的参数类型和值。")

    }



    /**
     * Returns right after setting the status text when RongIM has no instance, leaving every other
     * view at its layout default.
     */
    private fun initData() {
        if (RongIM.getInstance() == null) {
            zxStatusTv.text = "致信未初始化，请检查config/uc接口数据"
            return
        }

        val connectionState = RongIM.getInstance().currentConnectionStatus
        zxStatusTv.text = connectionState.message
        zxAppKeyTv.text = SpeechApp.getInstance().sharedPreferences.getString("m3_rong_appkey", "")
        val serverInfo = ServerInfoManager.getServerInfo()
        val serverId = serverInfo.serverID
        val userInfo = CMPUserInfoManager.getUserInfo()
        // The preference key is "TOKEN" followed by the server id and user id with no separator.
        // For example, server "s1" and user "42" give "TOKENs142". A missing entry shows an empty
        // string.
        zxTokenTv.text = SpeechApp.getInstance().sharedPreferences.getString("TOKEN" + serverId + userInfo.userID, "")
        // Defaults to 0 when nothing was stored, and 0 maps to the normal-state text.
        val errorCode = SpeechApp.getInstance().sharedPreferences.getInt("rong_error_code", 0) //错误码
        // HashMap.getOrDefault needs API 24 (Android N), so on older devices the error-code view
        // is not written here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Unknown codes fall back to their decimal string. For example, a stored 12345 is
            // displayed as "12345".
            zxErrorCodeTv.text = map.getOrDefault(errorCode, errorCode.toString()) //错误码解释
        }

        // Both uc flags count as on only when the value is exactly "1". A missing key yields the
        // default "0" and so reads as off.
        val isShowVideoConference = CMPUserInfoManager.getUcConfig("video_enable", "0") == "1" //是否支持融云免费音视频会议插件
        val isShowVideo = CMPUserInfoManager.getUcConfig("video_status", "0") == "1" //是否开启融云免费音视频会议开关
        if (isShowVideoConference) {
            zxVideoPluginTv.text = "正常"
        } else {
            zxVideoPluginTv.text = "无"
        }

        if (isShowVideo) {
            zxVideoSwitchTv.text = "正常"
        } else {
            zxVideoSwitchTv.text = "未开启"
        }
        // Unlike the two uc flags, this asks the call SDK directly whether VoIP is enabled for
        // this context, so the two sources can disagree.
        if (RongCallClient.getInstance().isVoIPEnabled(this)) {
            zxVideoRongSwitchTv.text = "正常"
        } else {
            zxVideoRongSwitchTv.text = "未开启"
        }

        // Shows the whole uc info object, pretty-printed through LogUtils, so the raw config
        // behind the flags above can be checked against them.
        zxConfigTv.text = LogUtils.getFormattedJson(CMPUserInfoManager.getUcInfoJsonObj().toString())
    }

    /**
     * Title the base activity uses when capturing a screenshot of this page.
     */
    override fun getScreenShotPageTitle(): String {
        return "工程页面"
    }
}
