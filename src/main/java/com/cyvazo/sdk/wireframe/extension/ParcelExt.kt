/*
 * Serialises a Wireframe frame into a Parcel and reads it back by walking the tree frame → scenes
 * → windows → views, where views nest through their subviews and carry skeleton lists. Each read
 * function consumes fields in exactly the order its write counterpart produced them, so a change
 * to one side must be mirrored on the other. Lists go out as a count followed by the elements,
 * with -1 standing for a null list. Nullable points and flags get a presence boolean first, and
 * enums are read back as integers indexed into values().
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Point
import android.graphics.Rect

import com.cyvazo.sdk.common.datatype.parcel.Parcel
import com.cyvazo.sdk.wireframe.model.Wireframe

//
// region == Frame ========================
//

internal fun Parcel.writeFrame(value: Wireframe.Frame) = apply {
    writeSceneList(value.scenes)
}

internal fun Parcel.readFrame() = Wireframe.Frame(readSceneList())

//
// region == Scene ========================
//

internal fun Parcel.writeScene(value: Wireframe.Frame.Scene) = apply {
    writeNullableString(value.id)
    writeLong(value.time)
    writeRect(value.rect)
    writeNullableEnum(value.orientation)
    writeNullableEnum(value.type)
    writeWindowList(value.windows)
}

/**
 * The reader asserts id and type non-null, so a scene written with either one null fails here;
 * orientation and type treat -1 as null and any other int as an ordinal.
 */
internal fun Parcel.readScene() = Wireframe.Frame.Scene(
    id = readNullableString()!!,
    time = readLong(),
    rect = readRect(),
    orientation = readInt().let { if (it == -1) null else Wireframe.Frame.Scene.Orientation.values()[it] },
    type = readInt().let { if (it == -1) null else Wireframe.Frame.Scene.Type.values()[it] }!!,
    windows = readWindowList()
)

//
// endregion == Scene ========================
//

//
// region == SceneList ========================
//

internal fun Parcel.writeSceneList(value: List<Wireframe.Frame.Scene>) = apply {
    // The size is always written, with no null form; two scenes give the int 2 followed by both
    // scenes' fields in turn.
    writeInt(value.size)
    value.forEach {
        writeScene(it)
    }
}

/**
 * A negative count yields null, which the trailing !! turns into an exception, while an empty list
 * arrives as a count of 0.
 */
internal fun Parcel.readSceneList() = readInt().let { size ->
    if (size >= 0) {
        mutableListOf<Wireframe.Frame.Scene>().apply {
            for (i in 0 until size) add(readScene())
        }
    } else null
}!!

//
// endregion == SceneList ========================
//

//
// region == Window ========================
//

internal fun Parcel.writeWindow(value: Wireframe.Frame.Scene.Window) = apply {
    // id and identity must be non-null when written, because readWindow asserts both.
    writeNullableString(value.id)
    writeRect(value.rect)
    writeNullableSkeletonList(value.skeletons)
    writeNullableViewList(value.subviews)
    writeNullableString(value.identity)
}

internal fun Parcel.readWindow() = Wireframe.Frame.Scene.Window(
    id = readNullableString()!!,
    rect = readRect(),
    skeletons = readNullableSkeletonList(),
    subviews = readNullableViewList(),
    identity = readNullableString()!!
)

//
// endregion == Window ========================
//

//
// region == WindowList ========================
//

internal fun Parcel.writeWindowList(list: List<Wireframe.Frame.Scene.Window>?) = apply {
    // A null list becomes -1 with no elements after it; otherwise the count is followed by each
    // window.
    list?.let {
        writeInt(it.size)
        list.forEach {
            writeWindow(it)
        }
    } ?: writeInt(-1)
}

internal fun Parcel.readWindowList() = readInt().let { size ->
    if (size >= 0) {
        mutableListOf<Wireframe.Frame.Scene.Window>().apply {
            for (i in 0 until size) add(readWindow())
        }
    } else null
}!!

//
// endregion == WindowList ========================
//

//
// region == Rect ========================
//

internal fun Parcel.writeRect(value: Rect) = apply {
    writeInt(value.left)
    writeInt(value.top)
    writeInt(value.right)
    writeInt(value.bottom)
}

internal fun Parcel.readRect() = Rect(
    /* left */ readInt(),
    /* top */ readInt(),
    /* right */ readInt(),
    /* bottom */ readInt()
)

//
// endregion == Rect ========================
//

//
// region == Skeleton ========================
//

internal fun Parcel.writeSkeleton(value: Wireframe.Frame.Scene.Window.View.Skeleton) = apply {
    // type comes back by ordinal, so writer and reader need the same order of Skeleton.Type
    // constants.
    writeEnum(value.type)
    writeInt(value.color)
    writeFloat(value.alpha)
    writeInt(value.radius)
    writeRect(value.rect)
    writeNullableFlags(value.flags)
    writeBoolean(value.isOpaque)
}

internal fun Parcel.readSkeleton() = Wireframe.Frame.Scene.Window.View.Skeleton(
    type = Wireframe.Frame.Scene.Window.View.Skeleton.Type.values()[readInt()],
    color = readInt(),
    alpha = readFloat(),
    radius = readInt(),
    rect = readRect(),
    flags = readNullableFlags(),
    isOpaque = readBoolean()
)

//
// endregion == Skeleton ========================
//

//
// region == NullableFlags ========================
//

internal fun Parcel.writeNullableFlags(flags: Wireframe.Frame.Scene.Window.View.Skeleton.Flags?) =
    apply {
        // A true marker is followed by the shadow ordinal; false alone means there are no flags.
        if (flags != null) {
            writeNullableBoolean(true)
            writeEnum(flags.shadow)
        } else {
            writeNullableBoolean(false)
        }
    }

/**
 * Any marker other than true, including a null one, reads as no flags and consumes nothing
 * further.
 */
internal fun Parcel.readNullableFlags() =
    if (readNullableBoolean() == true) {
        Wireframe.Frame.Scene.Window.View.Skeleton.Flags(
            shadow = Wireframe.Frame.Scene.Window.View.Skeleton.Flags.Shadow.values()[readInt()]
        )
    } else {
        null
    }

//
// endregion == NullableFlags ========================
//

//
// region == NullableSkeletonList ========================
//

internal fun Parcel.writeNullableSkeletonList(list: List<Wireframe.Frame.Scene.Window.View.Skeleton>?) =
    apply {
        if (list != null) {
            writeInt(list.size)
            list.forEach {
                writeSkeleton(it)
            }
        } else {
            writeInt(-1)
        }
    }

/**
 * Unlike the scene and window list readers, this one hands a -1 count back to the caller as null.
 */
internal fun Parcel.readNullableSkeletonList() = readInt().let { size ->
    if (size >= 0) {
        mutableListOf<Wireframe.Frame.Scene.Window.View.Skeleton>().apply {
            for (i in 0 until size) add(readSkeleton())
        }
    } else null
}

//
// endregion == NullableSkeletonList ========================
//

//
// region == View ========================
//

internal fun Parcel.writeView(value: Wireframe.Frame.Scene.Window.View): Parcel = apply {
    // Subviews are written recursively after both skeleton lists, so a view's whole subtree sits
    // between its skeletons and its identity field in the stream.
    writeNullableString(value.id)
    writeNullableString(value.name)
    writeRect(value.rect)
    writeNullableEnum(value.type)
    writeNullableString(value.typename)
    writeBoolean(value.hasFocus)
    writeNullablePoint(value.offset)
    writeFloat(value.alpha)
    writeNullableSkeletonList(value.skeletons)
    writeNullableSkeletonList(value.foregroundSkeletons)
    writeNullableViewList(value.subviews)
    writeNullableString(value.identity)
    writeBoolean(value.isDrawDeterministic)
    writeBoolean(value.isSensitive)
}

/**
 * id, typename and identity are asserted non-null; name and offset may be null, and type maps -1
 * to null.
 */
internal fun Parcel.readView(): Wireframe.Frame.Scene.Window.View = Wireframe.Frame.Scene.Window.View(
    id = readNullableString()!!,
    name = readNullableString(),
    rect = readRect(),
    type = readInt().let { if (it == -1) null else Wireframe.Frame.Scene.Window.View.Type.values()[it] },
    typename = readNullableString()!!,
    hasFocus = readBoolean(),
    offset = readNullablePoint(),
    alpha = readFloat(),
    skeletons = readNullableSkeletonList(),
    foregroundSkeletons = readNullableSkeletonList(),
    subviews = readNullableViewList(),
    identity = readNullableString()!!,
    isDrawDeterministic = readBoolean(),
    isSensitive = readBoolean()
)

//
// endregion == View ========================
//

//
// region == NullableViewList ========================
//

internal fun Parcel.writeNullableViewList(list: List<Wireframe.Frame.Scene.Window.View>?) = apply {
    if (list != null) {
        writeInt(list.size)
        list.forEach {
            writeView(it)
        }
    } else {
        writeInt(-1)
    }
}

internal fun Parcel.readNullableViewList() = readInt().let { size ->
    if (size >= 0) {
        mutableListOf<Wireframe.Frame.Scene.Window.View>().apply {
            for (i in 0 until size) add(readView())
        }
    } else null
}

//
// endregion == NullableViewList ========================
//

//
// region == NullablePoint ========================
//

internal fun Parcel.writeNullablePoint(point: Point?) = apply {
    // The presence boolean comes first, with x and y following only when a point exists, so a null
    // point takes just the marker.
    if (point != null) {
        writeNullableBoolean(true)
        writeInt(point.x)
        writeInt(point.y)
    } else {
        writeNullableBoolean(false)
    }
}

internal fun Parcel.readNullablePoint() =
    if (readNullableBoolean() == true) {
        Point(
            readInt(),
            readInt()
        )
    } else {
        null
    }

//
// endregion == NullablePoint ========================
//

//
// endregion == Frame ========================
//
