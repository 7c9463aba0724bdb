/*
 * Converts between a model's string collection and an array of UTF-8 byte arrays; decoding back
 * yields a set, which drops duplicates and treats a null array as empty.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

class c : ProtobufConverter {

    fun a(model: a_2): f {
        return f().also { proto ->
            proto.a = model.a.map { it.toByteArray() }.toTypedArray()
        }
    }

    override fun fromModel(value: Any): f = a(value as a_2)

    fun a(proto: f): a_2 = a_2(
        proto.a?.map { String(it) }?.toSet().orEmpty(),
    )

    override fun toModel(value: Any): a_2 = a(value as f)
}
