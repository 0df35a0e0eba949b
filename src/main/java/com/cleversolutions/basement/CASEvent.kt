package com.cleversolutions.basement

/**
 * A list of listeners. A removed node keeps its own link, so a walk that read the
 * next node before calling a listener goes on even when that listener removes itself.
 */
class CASEvent<T> {
    class Node<T> internal constructor(private val value: T) {
        @Volatile
        internal var link: Node<T>? = null

        fun getNext() = link
        fun getValue() = value
    }

    @Volatile
    private var root: Node<T>? = null

    fun getRoot() = root

    @Synchronized
    fun add(value: T) {
        var last = root
        if (last == null) {
            root = Node(value)
            return
        }
        while (true) {
            if (last!!.getValue() == value) return
            last = last.link ?: break
        }
        last!!.link = Node(value)
    }

    @Synchronized
    fun remove(value: T) {
        var prev: Node<T>? = null
        var current = root
        while (current != null) {
            if (current.getValue() == value) {
                if (prev == null) root = current.link else prev.link = current.link
                return
            }
            prev = current
            current = current.link
        }
    }

    fun forEach(action: (T) -> Unit) {
        var current = root
        while (current != null) {
            val next = current.link
            action(current.getValue())
            current = next
        }
    }
}
