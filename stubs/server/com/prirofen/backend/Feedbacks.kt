package com.prirofen.backend

import java.util.concurrent.CopyOnWriteArrayList

/** A feedback as received: the member's phone, its description, its type ids and the URLs of its pictures. */
class Feedback(val phone: String, val description: String, val types: List<String>, val pictures: List<String>)

/** Feedbacks (ASLEEP-ALPHA question-feedbacks): each one is kept with its pictures, which are served back. */
object Feedbacks : Module {
    val received = CopyOnWriteArrayList<Feedback>()

    override fun install(backend: Backend) {
        backend.route("POST", "/ASLEEP-ALPHA/question-feedbacks/addQuestionFeedback") { call ->
            val member = Accounts.member(call)
            val types = call.required("types").split(",").filter { it.isNotBlank() }
            if (types.isEmpty()) throw Refused(400, "请选择问题类型")
            val pictures = call.parts.filter { it.name == "myfiles" && it.filename != null }.map { Files.put(it.bytes, "image/jpeg") }
            val feedback = Feedback(member.phone, call.required("questionFeedbackDes"), types, pictures)
            received += feedback
            Backend.log("feedback from ${member.phone} types ${types.joinToString(",")} pictures ${pictures.size}: ${feedback.description}")
            pictures.size
        }
    }
}
