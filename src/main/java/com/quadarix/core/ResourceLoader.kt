package com.quadarix.core

import android.content.Context
import java.lang.ref.WeakReference

/**
 * The loader type the SDK holds its loaders by. Declared contravariant so that the loaders that
 * extend it raw (AppConfigLoader, BuildingCollectionLoader, LocationListLoader) can be held as a
 * ResourceLoader of their result type; everything else is in [AbstractResourceLoader].
 */
internal abstract class ResourceLoader<in T>(
    context: WeakReference<Context>?,
    apiKey: String?,
    language: String?
) : AbstractResourceLoader<@UnsafeVariance T>(context, apiKey, language)
