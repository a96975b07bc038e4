/*
 * Stand-in for the native dico4j library (libdico4j.so) behind com.codedisaster.dico.LibCore,
 * LibIO and LibTools. The real library can't be had here, so this small JNI library gives those
 * classes what their callers need:
 * - setup and thread setup calls have nothing to set up, so they do nothing;
 * - pakOpen opens <root>/<name>.pak only if it exists and reads as an uncompressed tar archive
 *   (ustar or GNU, e.g. `tar -cf base.pak base`); otherwise it answers "no archive" (0), and
 *   PakFileReader falls back to loose files. Entries are mapped in place, and an entry's hash is
 *   the XXH64 (seed 0) of its bytes, the hash AssetBuilder stores for the files it writes;
 * - nativeAtlasBuild hands the packing to gdx-tools' TexturePacker through JNI, and lays the #normal and #depth
 *   maps of the packed images out like the colour pages into <page>#normal.dcf and <page>#depth.dcf, the pages
 *   the game loads beside each colour page;
 * - DCF: no DCF data ships, and this stand-in reads only the DCF pages its own atlas build writes: "DCF ", width
 *   and height (uint32, little-endian), then the RGBA8888 rows, top row first (the layout of a Pixmap).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <ftw.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>

/* setup calls: nothing to set up */

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibCore_nativeSetup(JNIEnv *env, jclass cls, jint options) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibCore_nativeFinalize(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibCore_nativeThreadSetup(JNIEnv *env, jclass cls, jint options) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibCore_nativeThreadFinalize(JNIEnv *env, jclass cls) {
}

JNIEXPORT jobject JNICALL Java_com_codedisaster_dico_LibCore_nativeNewDirectByteBuffer(JNIEnv *env, jclass cls,
        jlong address, jlong size) {
    return (*env)->NewDirectByteBuffer(env, (void *) (intptr_t) address, size);
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibIO_nativeSetup(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibIO_nativeFinalize(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibIO_nativeThreadSetup(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibIO_nativeThreadFinalize(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibTools_nativeSetup(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibTools_nativeFinalize(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibTools_nativeThreadSetup(JNIEnv *env, jclass cls,
        jint cores, jint priority, jboolean bind) {
    /* callers pass the sizes of the thread's work memory; nothing here needs it up front */
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibTools_nativeThreadFinalize(JNIEnv *env, jclass cls, jboolean unbind) {
}

/* XXH64 */

#define P1 11400714785074694791ULL
#define P2 14029467366897019727ULL
#define P3 1609587929392839161ULL
#define P4 9650029242287828579ULL
#define P5 2870177450012600261ULL

static uint64_t rotl64(uint64_t x, int r) { return (x << r) | (x >> (64 - r)); }

static uint64_t read_le(const uint8_t *p, int n) {
    uint64_t v = 0;
    for (int i = n - 1; i >= 0; i--) v = (v << 8) | p[i];
    return v;
}

static uint64_t xxh_round(uint64_t acc, uint64_t input) { return rotl64(acc + input * P2, 31) * P1; }

static uint64_t xxh_merge(uint64_t acc, uint64_t v) { return (acc ^ xxh_round(0, v)) * P1 + P4; }

static uint64_t xxh64(const uint8_t *p, size_t len, uint64_t seed) {
    const uint8_t *end = p + len;
    uint64_t h;
    if (len >= 32) {
        uint64_t v1 = seed + P1 + P2, v2 = seed + P2, v3 = seed, v4 = seed - P1;
        for (; end - p >= 32; p += 32) {
            v1 = xxh_round(v1, read_le(p, 8));
            v2 = xxh_round(v2, read_le(p + 8, 8));
            v3 = xxh_round(v3, read_le(p + 16, 8));
            v4 = xxh_round(v4, read_le(p + 24, 8));
        }
        h = rotl64(v1, 1) + rotl64(v2, 7) + rotl64(v3, 12) + rotl64(v4, 18);
        h = xxh_merge(xxh_merge(xxh_merge(xxh_merge(h, v1), v2), v3), v4);
    } else {
        h = seed + P5;
    }
    h += len;
    for (; end - p >= 8; p += 8) h = rotl64(h ^ xxh_round(0, read_le(p, 8)), 27) * P1 + P4;
    if (end - p >= 4) {
        h = rotl64(h ^ read_le(p, 4) * P1, 23) * P2 + P3;
        p += 4;
    }
    for (; p < end; p++) h = rotl64(h ^ *p * P5, 11) * P1;
    h ^= h >> 33;
    h *= P2;
    h ^= h >> 29;
    h *= P3;
    return h ^ (h >> 32);
}

/* pak archives: a tar file mapped into memory, with its regular files indexed by name */

typedef struct {
    char *name;
    const uint8_t *data;
    size_t size;
} PakEntry;

typedef struct {
    uint8_t *base;
    size_t length;
    PakEntry *entries;
    size_t count;
} Pak;

static int compare_entries(const void *a, const void *b) {
    return strcmp(((const PakEntry *) a)->name, ((const PakEntry *) b)->name);
}

static void pak_free(Pak *pak) {
    for (size_t i = 0; i < pak->count; i++) free(pak->entries[i].name);
    free(pak->entries);
    munmap(pak->base, pak->length);
    free(pak);
}

/* Indexes the archive; returns 0 if it is not a readable tar file. */
static int pak_index(Pak *pak) {
    size_t offset = 0, capacity = 0;
    char *longName = NULL;
    while (offset + 512 <= pak->length) {
        const char *header = (const char *) pak->base + offset;
        if (header[0] == 0) break; /* end-of-archive block */
        if (memcmp(header + 257, "ustar", 5) != 0) break;
        char octal[13] = { 0 };
        memcpy(octal, header + 124, 12);
        size_t size = strtoull(octal, NULL, 8), data = offset + 512;
        if (size > pak->length - data) break;
        char type = header[156];
        if (type == 'L') { /* GNU long name of the next entry */
            free(longName);
            longName = strndup((const char *) pak->base + data, size);
        } else {
            if (type == '0' || type == 0) {
                char name[300];
                if (longName) snprintf(name, sizeof name, "%s", longName);
                else if (header[345]) snprintf(name, sizeof name, "%.155s/%.100s", header + 345, header);
                else snprintf(name, sizeof name, "%.100s", header);
                if (pak->count == capacity) {
                    capacity = capacity ? capacity * 2 : 64;
                    pak->entries = realloc(pak->entries, capacity * sizeof(PakEntry));
                }
                PakEntry *entry = &pak->entries[pak->count++];
                entry->name = strdup(strncmp(name, "./", 2) == 0 ? name + 2 : name);
                entry->data = pak->base + data;
                entry->size = size;
            }
            free(longName);
            longName = NULL;
        }
        offset = data + ((size + 511) & ~(size_t) 511);
    }
    free(longName);
    if (offset < pak->length && (offset + 512 > pak->length || ((const char *) pak->base)[offset] != 0)) return 0;
    qsort(pak->entries, pak->count, sizeof(PakEntry), compare_entries);
    return 1;
}

static Pak *pak_open(const char *file) {
    int fd = open(file, O_RDONLY);
    if (fd < 0) return NULL;
    struct stat st;
    if (fstat(fd, &st) != 0 || !S_ISREG(st.st_mode) || st.st_size < 512) {
        close(fd);
        return NULL;
    }
    void *base = mmap(NULL, st.st_size, PROT_READ, MAP_PRIVATE, fd, 0);
    close(fd);
    if (base == MAP_FAILED) return NULL;
    Pak *pak = calloc(1, sizeof(Pak));
    pak->base = base;
    pak->length = st.st_size;
    if (!pak_index(pak)) {
        pak_free(pak);
        return NULL;
    }
    return pak;
}

static const PakEntry *pak_find(JNIEnv *env, jlong archive, jstring file) {
    Pak *pak = (Pak *) (intptr_t) archive;
    if (pak == NULL || file == NULL) return NULL;
    PakEntry key;
    key.name = (char *) (*env)->GetStringUTFChars(env, file, NULL);
    const PakEntry *entry = bsearch(&key, pak->entries, pak->count, sizeof(PakEntry), compare_entries);
    (*env)->ReleaseStringUTFChars(env, file, key.name);
    return entry;
}

JNIEXPORT jlong JNICALL Java_com_codedisaster_dico_LibIO_nativePakOpen(JNIEnv *env, jclass cls, jstring path, jstring hashT) {
    const char *root = (*env)->GetStringUTFChars(env, path, NULL);
    const char *name = (*env)->GetStringUTFChars(env, hashT, NULL);
    size_t rootLength = strlen(root);
    char file[4096];
    snprintf(file, sizeof file, "%s%s%s.pak", root, rootLength > 0 && root[rootLength - 1] != '/' ? "/" : "", name);
    (*env)->ReleaseStringUTFChars(env, path, root);
    (*env)->ReleaseStringUTFChars(env, hashT, name);
    return (jlong) (intptr_t) pak_open(file);
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibIO_nativePakClose(JNIEnv *env, jclass cls, jlong archive) {
    if (archive != 0) pak_free((Pak *) (intptr_t) archive);
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibIO_nativePakMapFile(JNIEnv *env, jclass cls, jlong archive,
        jstring file, jlongArray map) {
    /* the whole archive stays mapped, so an entry's map is its place in the archive: address, offset, size */
    const PakEntry *entry = pak_find(env, archive, file);
    jlong values[3] = { 0, 0, 0 };
    if (entry != NULL) {
        values[0] = (jlong) (intptr_t) entry->data;
        values[1] = (jlong) (entry->data - ((Pak *) (intptr_t) archive)->base);
        values[2] = (jlong) entry->size;
    }
    (*env)->SetLongArrayRegion(env, map, 0, 3, values);
}

JNIEXPORT void JNICALL Java_com_codedisaster_dico_LibIO_nativePakUnmapFile(JNIEnv *env, jclass cls, jlong archive,
        jlongArray map) {
    jlong values[3] = { 0, 0, 0 };
    (*env)->SetLongArrayRegion(env, map, 0, 3, values);
}

JNIEXPORT jboolean JNICALL Java_com_codedisaster_dico_LibIO_nativePakFileExists(JNIEnv *env, jclass cls, jlong archive,
        jstring file) {
    return pak_find(env, archive, file) != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_codedisaster_dico_LibIO_nativeGetPakFileHash(JNIEnv *env, jclass cls, jlong archive,
        jstring file) {
    const PakEntry *entry = pak_find(env, archive, file);
    return entry != NULL ? (jlong) xxh64(entry->data, entry->size, 0) : 0;
}

/* DCF decoding of the stand-in's own pages (see nativeAtlasBuild) */

static jboolean dcf_decode(JNIEnv *env, jobject out, jint outByteOffset, jint outByteSize, const uint8_t *data,
        size_t size) {
    uint8_t *dst = (*env)->GetDirectBufferAddress(env, out);
    if (dst == NULL || size < 12 || memcmp(data, "DCF ", 4) != 0) return JNI_FALSE;
    uint32_t width, height;
    memcpy(&width, data + 4, 4);
    memcpy(&height, data + 8, 4);
    size_t bytes = (size_t) width * height * 4;
    if (bytes != (size_t) outByteSize || size < 12 + bytes) return JNI_FALSE;
    memcpy(dst + outByteOffset, data + 12, bytes);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_codedisaster_dico_LibIO_nativeReadDCFFromFile(JNIEnv *env, jclass cls, jobject out,
        jint outByteOffset, jint outByteSize, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) return JNI_FALSE;
    size_t size = 12 + (size_t) outByteSize;
    uint8_t *data = malloc(size);
    size_t read = data != NULL ? fread(data, 1, size, file) : 0;
    fclose(file);
    jboolean result = dcf_decode(env, out, outByteOffset, outByteSize, data, read);
    free(data);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_codedisaster_dico_LibIO_nativeReadDCFFromMemory(JNIEnv *env, jclass cls, jobject out,
        jint outByteOffset, jint outByteSize, jobject encodedInput, jint encodedInputByteOffset, jint encodedInputByteSize) {
    const uint8_t *data = (*env)->GetDirectBufferAddress(env, encodedInput);
    if (data == NULL) return JNI_FALSE;
    return dcf_decode(env, out, outByteOffset, outByteSize, data + encodedInputByteOffset, encodedInputByteSize);
}

/* atlas build: the PNG files under <srcDir>/<name>, without the #normal and #depth maps, packed by
   TexturePacker into <outDir>/<name>.atlas, with the settings of the project's own packers */

static __thread char **atlasImages;
static __thread size_t atlasImageCount, atlasImageCapacity;

static int collect_image(const char *path, const struct stat *st, int type, struct FTW *ftw) {
    const char *name = path + ftw->base;
    size_t length = strlen(name);
    if (type == FTW_F && length > 4 && strcmp(name + length - 4, ".png") == 0
            && strstr(name, "#normal.") == NULL && strstr(name, "#depth.") == NULL) {
        if (atlasImageCount == atlasImageCapacity) {
            atlasImageCapacity = atlasImageCapacity ? atlasImageCapacity * 2 : 256;
            atlasImages = realloc(atlasImages, atlasImageCapacity * sizeof(char *));
        }
        atlasImages[atlasImageCount++] = strdup(path);
    }
    return 0;
}

static int compare_paths(const void *a, const void *b) { return strcmp(*(char *const *) a, *(char *const *) b); }

static jobject new_file(JNIEnv *env, jclass fileClass, jmethodID fileInit, const char *path) {
    jstring string = (*env)->NewStringUTF(env, path);
    jobject file = (*env)->NewObject(env, fileClass, fileInit, string);
    (*env)->DeleteLocalRef(env, string);
    return file;
}

/* the #normal and #depth pages: each packed image's <name>#normal.png and <name>#depth.png, read with ImageIO, go
   where the atlas just written puts the image; a missing map leaves its place zero */

static const char *const shadowedMaps[] = { "#normal", "#depth" };

typedef struct { char name[1024]; int width, height; uint8_t *pixels[2]; } ShadowedPage;

static int blit_image(JNIEnv *env, jclass fileClass, jmethodID fileInit, const char *path, ShadowedPage *page,
        uint8_t *pixels, int x, int y) {
    if (access(path, R_OK) != 0) return 0;
    jclass imageIO = (*env)->FindClass(env, "javax/imageio/ImageIO");
    jobject file = new_file(env, fileClass, fileInit, path);
    jobject image = (*env)->CallStaticObjectMethod(env, imageIO, (*env)->GetStaticMethodID(env, imageIO, "read",
            "(Ljava/io/File;)Ljava/awt/image/BufferedImage;"), file);
    if ((*env)->ExceptionCheck(env) || image == NULL) return 1;
    jclass imageClass = (*env)->GetObjectClass(env, image);
    jint width = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, imageClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, imageClass, "getHeight", "()I"));
    jintArray argb = (*env)->NewIntArray(env, width * height);
    if (argb == NULL) return 1;
    (*env)->CallObjectMethod(env, image, (*env)->GetMethodID(env, imageClass, "getRGB", "(IIII[III)[I"),
            0, 0, width, height, argb, 0, width);
    if ((*env)->ExceptionCheck(env)) return 1;
    jint *colors = (*env)->GetIntArrayElements(env, argb, NULL);
    for (int row = 0; row < height && y + row < page->height; row++) {
        for (int column = 0; column < width && x + column < page->width; column++) {
            uint32_t color = (uint32_t) colors[row * width + column];
            uint8_t *dst = pixels + ((size_t) (y + row) * page->width + x + column) * 4;
            dst[0] = color >> 16; dst[1] = color >> 8; dst[2] = color; dst[3] = color >> 24;
        }
    }
    (*env)->ReleaseIntArrayElements(env, argb, colors, JNI_ABORT);
    (*env)->DeleteLocalRef(env, argb);
    (*env)->DeleteLocalRef(env, imageClass);
    (*env)->DeleteLocalRef(env, image);
    (*env)->DeleteLocalRef(env, file);
    (*env)->DeleteLocalRef(env, imageIO);
    return 0;
}

static int flush_page(const char *outDir, ShadowedPage *page) {
    int result = 0;
    if (page->pixels[0] == NULL) return 0;
    char base[2048];
    snprintf(base, sizeof base, "%s/%s", outDir, page->name);
    char *extension = strrchr(base, '.');
    if (extension != NULL && strchr(extension, '/') == NULL) *extension = '\0';
    for (int map = 0; map < 2; map++) {
        char path[4096];
        snprintf(path, sizeof path, "%s%s.dcf", base, shadowedMaps[map]);
        FILE *file = fopen(path, "wb");
        uint32_t size[2] = { (uint32_t) page->width, (uint32_t) page->height };
        size_t bytes = (size_t) page->width * page->height * 4;
        if (file == NULL || fwrite("DCF ", 1, 4, file) != 4 || fwrite(size, 4, 2, file) != 2
                || fwrite(page->pixels[map], 1, bytes, file) != bytes) result = 1;
        if (file != NULL) fclose(file);
        free(page->pixels[map]);
        page->pixels[map] = NULL;
    }
    return result;
}

static const char *find_image(const char *region) {
    for (size_t i = 0; i < atlasImageCount; i++) {
        const char *name = strrchr(atlasImages[i], '/');
        name = name != NULL ? name + 1 : atlasImages[i];
        size_t length = strlen(region);
        if (strncmp(name, region, length) == 0 && strcmp(name + length, ".png") == 0) return atlasImages[i];
    }
    return NULL;
}

static int write_shadowed_maps(JNIEnv *env, jclass fileClass, jmethodID fileInit, const char *outDir, const char *name) {
    char path[4096], line[4096], region[1024] = "";
    snprintf(path, sizeof path, "%s/%s.atlas", outDir, name);
    FILE *atlas = fopen(path, "r");
    if (atlas == NULL) return 1;
    ShadowedPage page = { "", 0, 0, { NULL, NULL } };
    int expectPage = 1, x = 0, y = 0, result = 0;
    while (result == 0 && fgets(line, sizeof line, atlas) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (line[0] == '\0') {
            result = flush_page(outDir, &page);
            expectPage = 1;
        } else if (expectPage) {
            snprintf(page.name, sizeof page.name, "%.1023s", line);
            expectPage = 0;
        } else if (line[0] != ' ') {
            if (page.pixels[0] == NULL && sscanf(line, "size: %d, %d", &page.width, &page.height) == 2) {
                for (int map = 0; map < 2; map++) page.pixels[map] = calloc((size_t) page.width * page.height, 4);
            } else if (strchr(line, ':') == NULL) {
                snprintf(region, sizeof region, "%.1023s", line);
            }
        } else if (sscanf(line, " xy: %d, %d", &x, &y) == 2) {
            /* the size line follows */
        } else if (strncmp(line, "  size:", 7) == 0 && page.pixels[0] != NULL) {
            const char *image = find_image(region);
            for (int map = 0; image != NULL && map < 2 && result == 0; map++) {
                char mapPath[4096];
                snprintf(mapPath, sizeof mapPath, "%.*s%s.png", (int) (strlen(image) - 4), image, shadowedMaps[map]);
                result = blit_image(env, fileClass, fileInit, mapPath, &page, page.pixels[map], x, y);
            }
        }
    }
    fclose(atlas);
    return flush_page(outDir, &page) | result;
}

static int pack_atlas(JNIEnv *env, const char *input, const char *outDir, const char *name, jint maxWidth, jint maxHeight) {
    jclass settingsClass = (*env)->FindClass(env, "com/badlogic/gdx/tools/texturepacker/TexturePacker$Settings");
    if (settingsClass == NULL) return 1;
    jobject settings = (*env)->NewObject(env, settingsClass, (*env)->GetMethodID(env, settingsClass, "<init>", "()V"));
    if (settings == NULL) return 1;
    (*env)->SetIntField(env, settings, (*env)->GetFieldID(env, settingsClass, "maxWidth", "I"), maxWidth);
    (*env)->SetIntField(env, settings, (*env)->GetFieldID(env, settingsClass, "maxHeight", "I"), maxHeight);
    static const struct { const char *field; jboolean value; } flags[] = {
        { "fast", JNI_TRUE }, { "flattenPaths", JNI_TRUE }, { "useIndexes", JNI_FALSE },
        { "stripWhitespaceX", JNI_FALSE }, { "stripWhitespaceY", JNI_FALSE }, { "ignoreBlankImages", JNI_FALSE } };
    for (size_t i = 0; i < sizeof flags / sizeof flags[0]; i++)
        (*env)->SetBooleanField(env, settings, (*env)->GetFieldID(env, settingsClass, flags[i].field, "Z"), flags[i].value);
    jclass filterClass = (*env)->FindClass(env, "com/badlogic/gdx/graphics/Texture$TextureFilter");
    if (filterClass == NULL) return 1;
    const char *filterType = "Lcom/badlogic/gdx/graphics/Texture$TextureFilter;";
    jobject nearest = (*env)->GetStaticObjectField(env, filterClass,
            (*env)->GetStaticFieldID(env, filterClass, "Nearest", filterType));
    (*env)->SetObjectField(env, settings, (*env)->GetFieldID(env, settingsClass, "filterMin", filterType), nearest);
    (*env)->SetObjectField(env, settings, (*env)->GetFieldID(env, settingsClass, "filterMag", filterType), nearest);
    if ((*env)->ExceptionCheck(env)) return 1;

    jclass fileClass = (*env)->FindClass(env, "java/io/File");
    jmethodID fileInit = (*env)->GetMethodID(env, fileClass, "<init>", "(Ljava/lang/String;)V");
    jclass packerClass = (*env)->FindClass(env, "com/badlogic/gdx/tools/texturepacker/TexturePacker");
    if (packerClass == NULL) return 1;
    jmethodID addImage = (*env)->GetMethodID(env, packerClass, "addImage", "(Ljava/io/File;)V");
    jmethodID pack = (*env)->GetMethodID(env, packerClass, "pack", "(Ljava/io/File;Ljava/lang/String;)V");
    jobject packer = (*env)->NewObject(env, packerClass,
            (*env)->GetMethodID(env, packerClass, "<init>", "(Ljava/io/File;Lcom/badlogic/gdx/tools/texturepacker/TexturePacker$Settings;)V"),
            new_file(env, fileClass, fileInit, input), settings);
    if (packer == NULL) return 1;

    for (size_t i = 0; i < atlasImageCount; i++) {
        jobject image = new_file(env, fileClass, fileInit, atlasImages[i]);
        (*env)->CallVoidMethod(env, packer, addImage, image);
        (*env)->DeleteLocalRef(env, image);
        if ((*env)->ExceptionCheck(env)) return 1;
    }

    /* TexturePacker appends to an existing atlas and numbers pages past existing images, so the
       old atlas and its pages (<name>.png, <name>2.png, ...) go first */
    char old[4096];
    snprintf(old, sizeof old, "%s/%s.atlas", outDir, name);
    remove(old);
    snprintf(old, sizeof old, "%s/%s.png", outDir, name);
    for (int page = 2; remove(old) == 0; page++) snprintf(old, sizeof old, "%s/%s%d.png", outDir, name, page);
    jstring packName = (*env)->NewStringUTF(env, name);
    (*env)->CallVoidMethod(env, packer, pack, new_file(env, fileClass, fileInit, outDir), packName);
    return (*env)->ExceptionCheck(env) ? 1 : write_shadowed_maps(env, fileClass, fileInit, outDir, name);
}

JNIEXPORT jint JNICALL Java_com_codedisaster_dico_LibTools_nativeAtlasBuild(JNIEnv *env, jclass cls, jstring srcDir,
        jstring outDir, jstring yamlPath, jint minWidth, jint minHeight) {
    const char *src = (*env)->GetStringUTFChars(env, srcDir, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outDir, NULL);
    const char *name = (*env)->GetStringUTFChars(env, yamlPath, NULL);
    char input[4096];
    snprintf(input, sizeof input, "%s/%s", src, name);

    int result = 1;
    atlasImageCount = 0;
    if (nftw(input, collect_image, 16, FTW_PHYS) == 0) {
        qsort(atlasImages, atlasImageCount, sizeof(char *), compare_paths);
        (*env)->PushLocalFrame(env, 64);
        /* the caller's sizes are the largest page the atlas may use */
        result = pack_atlas(env, input, out, name, minWidth, minHeight);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->PopLocalFrame(env, NULL);
    } else {
        fprintf(stderr, "dico4j: can't read atlas sources in '%s'\n", input);
    }
    for (size_t i = 0; i < atlasImageCount; i++) free(atlasImages[i]);
    atlasImageCount = 0;

    (*env)->ReleaseStringUTFChars(env, srcDir, src);
    (*env)->ReleaseStringUTFChars(env, outDir, out);
    (*env)->ReleaseStringUTFChars(env, yamlPath, name);
    return result;
}
