/*
 * Loads a bitmap into one ImageView from a URL or a content URI on the Background thread. It can
 * go through an LRU cache of 32 bitmaps shared by every loader, keyed by the URL or URI string.
 * The view's tag holds the key of its latest request, so a result that arrives after the view was
 * asked for another image is dropped without any callback.
 */
package com.melvinia.beacon.internal.presentation.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache
import android.widget.ImageView
import com.melvinia.beacon.core.platform.Background
import java.io.IOException
import java.io.InputStream
import java.net.URL

internal class ImageLoader(private val imageView: ImageView) {

    fun load(url: String, onLoadSuccess: () -> Unit, onLoadError: () -> Unit = {}, onLoadStart: () -> Unit = {}) =
        fetch(url, false, onLoadSuccess, onLoadError, onLoadStart) { openUrl(url) }

    fun loadCached(url: String, onLoadSuccess: () -> Unit, onLoadError: () -> Unit = {}, onLoadStart: () -> Unit = {}) =
        fetch(url, true, onLoadSuccess, onLoadError, onLoadStart) { openUrl(url) }

    fun load(uri: Uri, onSuccess: () -> Unit) =
        fetch(uri.toString(), false, onSuccess, {}, {}) { openUri(uri) }

    fun loadCached(uri: Uri, onSuccess: () -> Unit) =
        fetch(uri.toString(), true, onSuccess, {}, {}) { openUri(uri) }

    private fun openUrl(url: String): InputStream? =
        URL(url).openConnection().apply {
            connectTimeout = TIMEOUT_MILLIS
            readTimeout = TIMEOUT_MILLIS
        }.getInputStream()

    private fun openUri(uri: Uri): InputStream? = imageView.context.contentResolver.openInputStream(uri)

    private fun fetch(
        key: String,
        useCache: Boolean,
        onSuccess: () -> Unit,
        onError: () -> Unit,
        onStart: () -> Unit,
        open: () -> InputStream?
    ) {
        onStart()
        // The tag is set even on a cache hit, so an earlier request still in flight is discarded
        // when it finishes.
        imageView.tag = key
        if (useCache) {
            cache.get(key)?.let {
                imageView.setImageBitmap(it)
                onSuccess()
                return
            }
        }
        Background.run({
            // A null stream, or one that BitmapFactory cannot decode (decodeStream returns null),
            // becomes an IOException, so onError runs.
            open()?.use { BitmapFactory.decodeStream(it) } ?: throw IOException("No image at $key")
        }) { result ->
            if (imageView.tag != key) return@run
            result.onSuccess {
                // Results are cached even when useCache was false, so a later loadCached call for
                // the same key can reuse them.
                cache.put(key, it)
                imageView.setImageBitmap(it)
                onSuccess()
            }.onFailure { onError() }
        }
    }

    companion object {
        private const val TIMEOUT_MILLIS = 15_000
        private val cache = LruCache<String, Bitmap>(32)
    }
}
