package com.prirofen.asleep

import com.prirofen.comm.bean.dto.LoginDto
import com.prirofen.comm.bean.dto.RegisterDto
import com.prirofen.comm.bean.dto.SmsCodeDto
import com.prirofen.comm.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import java.io.File
import java.util.concurrent.atomic.AtomicLong

/** Accounts on the backend stand-in, made through the app's own repository calls. */
object TestAccount {
    private val next = AtomicLong(System.currentTimeMillis() % 100_000_000)
    const val PASSWORD = "secret123"

    fun newPhone(): String = "139" + "%08d".format(next.incrementAndGet() % 100_000_000)

    /** The last SMS code the stand-in sent to [phone] (it writes each one to its log). */
    fun smsCode(phone: String): String =
        File("target/backend/backend.log").readLines().last { it.startsWith("SMS to $phone ") }.substringAfterLast(" ")

    /** Registers a new phone number with an SMS code. */
    fun register(phone: String = newPhone()): String = runBlocking {
        assertTrue(UserRepository.getSmsCode(SmsCodeDto(phone, "1")).isOk())
        assertTrue(UserRepository.register(RegisterDto(phone, PASSWORD, smsCode(phone), phone)).isOk())
        phone
    }

    /** Registers a new account and logs in with it: the app then holds its token. */
    fun signIn(): String {
        val phone = register()
        runBlocking { assertTrue(UserRepository.login(LoginDto(phone, PASSWORD)).isOk()) }
        return phone
    }
}
