package com.prirofen.backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/** A member's account and profile, in the JSON names the app reads (get-info, update-user). */
class Member(var phone: String, var password: String) {
    val id: String = UUID.randomUUID().toString().replace("-", "").take(16)
    var nickname: String = "用户" + phone.takeLast(4)
    var age = 0
    var gender = 0
    var bloodType = ""
    var weight = 0
    var height = 0
    var marriage = 0
    var bmi = ""
    var icon = ""
    var city = ""
    var medicalHistory = ""
}

/**
 * Accounts, SMS codes and tokens (ETECSA-SERVER-AUTH, ETECSA-SERVER-MEMBER) and the company pages. A login issues a
 * new token pair and revokes the member's earlier ones, so a phone logged in elsewhere gets code 2000.
 */
object Accounts : Module {
    private val members = ConcurrentHashMap<String, Member>()
    private val codes = ConcurrentHashMap<String, String>()
    private val access = ConcurrentHashMap<String, Member>()
    private val refresh = ConcurrentHashMap<String, Member>()

    /** The member a request's Bearer token belongs to; code 2000 for an unknown or revoked token. */
    fun member(call: Call): Member =
        call.bearer()?.let { access[it] } ?: throw Refused(Backend.EXPIRED, "token无效或已过期")

    override fun install(backend: Backend) {
        backend.route("GET", "/ETECSA-SERVER-MEMBER/api/authService/auth-code") { call ->
            val phone = call.required("telephone")
            val type = call.required("type")
            val known = members.containsKey(phone)
            if ((type == "1" || type == "4") && known) throw Refused(500, "该手机号已注册")
            if ((type == "2" || type == "3") && !known) throw Refused(500, "该手机号未注册")
            val code = "%06d".format(Random.nextInt(1_000_000))
            codes["$type:$phone"] = code
            Backend.log("SMS to $phone type $type code $code")
            "验证码已发送"
        }
        backend.route("POST", "/ETECSA-SERVER-MEMBER/ums-members/register") { call ->
            val phone = call.required("telephone")
            useCode("1", phone, call.required("authCode"))
            if (members.containsKey(phone)) throw Refused(500, "该手机号已注册")
            members[phone] = Member(phone, call.required("password"))
            null
        }
        backend.route("POST", "/ETECSA-SERVER-MEMBER/ums-members/phone-password") { call ->
            val phone = call.required("telephone")
            useCode("3", phone, call.required("authCode"))
            known(phone).password = call.required("password")
            true
        }
        backend.route("POST", "/ETECSA-SERVER-AUTH/oauth/token") { call ->
            when (call.required("grant_type")) {
                "password" -> {
                    val member = members[call.required("username")]
                    if (member == null || member.password != call.required("password")) throw Refused(401, "用户名或密码错误")
                    issue(member)
                }
                "phone" -> {
                    val phone = call.required("phone")
                    useCode("2", phone, call.required("captcha"))
                    issue(known(phone))
                }
                "refresh_token" -> issue(refresh.remove(call.required("refresh_token")) ?: throw Refused(401, "refresh_token无效"))
                else -> throw Refused(400, "不支持的grant_type")
            }
        }
        backend.route("GET", "/ETECSA-SERVER-MEMBER/ums-members/get-info") { call -> member(call) }
        backend.route("PUT", "/ETECSA-SERVER-MEMBER/ums-members/update-user") { call ->
            val member = member(call)
            val sent = call.jsonAs(Member::class.java)
            member.nickname = sent.nickname; member.age = sent.age; member.gender = sent.gender
            member.weight = sent.weight; member.height = sent.height; member.bmi = sent.bmi
            member.city = sent.city; member.medicalHistory = sent.medicalHistory; member.marriage = sent.marriage
            member
        }
        backend.route("POST", "/ETECSA-SERVER-MEMBER/ums-members/upload-image") { call ->
            val member = member(call)
            val file = call.parts.firstOrNull { it.filename != null } ?: throw Refused(400, "缺少文件")
            member.icon = Files.put(file.bytes, "image/jpeg")
            mapOf("image" to member.icon)
        }
        backend.route("POST", "/ETECSA-SERVER-MEMBER/ums-members/old-password") { call ->
            val member = member(call)
            if (member.password != call.required("oldPassword")) throw Refused(500, "原密码错误")
            member.password = call.required("newPassword")
            null
        }
        backend.route("POST", "/ETECSA-SERVER-MEMBER/ums-members/update-phone") { call ->
            val member = member(call)
            val phone = call.required("phone")
            useCode("4", phone, call.required("authCode"))
            if (members.containsKey(phone)) throw Refused(500, "该手机号已注册")
            members.remove(member.phone)
            member.phone = phone
            members[phone] = member
            null
        }
        for (page in listOf("index" to "公司介绍", "user-agreement" to "用户协议", "privacy-policy" to "隐私政策")) {
            backend.route("GET", "/companyIntrod/${page.first}.html") {
                Raw("text/html;charset=utf-8", "<html><body><h1>${page.second}</h1></body></html>".toByteArray())
            }
        }
    }

    private fun known(phone: String) = members[phone] ?: throw Refused(500, "该手机号未注册")

    /** An SMS code is good once, for the phone and purpose it was sent for. */
    private fun useCode(type: String, phone: String, code: String) {
        if (codes["$type:$phone"] != code) throw Refused(500, "验证码错误或已失效")
        codes.remove("$type:$phone")
    }

    private fun issue(member: Member): Map<String, String> {
        access.values.removeIf { it === member }
        refresh.values.removeIf { it === member }
        val token = UUID.randomUUID().toString()
        val renew = UUID.randomUUID().toString()
        access[token] = member
        refresh[renew] = member
        return mapOf("access_token" to token, "refresh_token" to renew)
    }
}
