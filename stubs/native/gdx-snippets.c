/*
 * Stand-in for the native part of gdx-snippets (libgdx-snippets64.so; libgdx-snippetsarm64.so on
 * arm64) behind com.badlogic.gdx.utils.InputUtils. The real library can't be had here. This one
 * confines the pointer to the window through X11 (XGrabPointer with confine_to) where a display
 * exists, and does nothing where none does. libX11 is opened with dlopen, so the library builds
 * without X11 headers and loads without libX11.
 *
 * nclipCursor's window is the GLFW window handle (Lwjgl3Window.getWindowHandle()), turned into
 * its X11 window and display through the GLFW that LWJGL has loaded (no GLFW on X11, no display:
 * nothing to confine). X11 confines the pointer to a whole window, so the bounds are not needed.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <stdint.h>

typedef struct _XDisplay Display;
typedef unsigned long XID;
typedef int (*XErrorHandler)(Display *, void *);

static struct {
    int (*GrabPointer)(Display *, XID, int, unsigned int, int, int, XID, XID, unsigned long);
    int (*UngrabPointer)(Display *, unsigned long);
    int (*Sync)(Display *, int);
    XErrorHandler (*SetErrorHandler)(XErrorHandler);
} x11;

static Display *display; /* GLFW's connection while it holds the grab */

static int load_x11(void) {
    static void *lib;
    if (lib == NULL) {
        lib = dlopen("libX11.so.6", RTLD_LAZY | RTLD_LOCAL);
        if (lib == NULL) return 0;
        *(void **) &x11.GrabPointer = dlsym(lib, "XGrabPointer");
        *(void **) &x11.UngrabPointer = dlsym(lib, "XUngrabPointer");
        *(void **) &x11.Sync = dlsym(lib, "XSync");
        *(void **) &x11.SetErrorHandler = dlsym(lib, "XSetErrorHandler");
    }
    return x11.GrabPointer && x11.UngrabPointer && x11.Sync && x11.SetErrorHandler;
}

/* The grab is made on GLFW's own connection, so that the pointer events still reach GLFW. */
static XID x11_window(jlong window) {
    void *glfw = dlopen("libglfw.so.3", RTLD_LAZY | RTLD_NOLOAD);
    if (glfw == NULL) return 0;
    XID (*getX11Window)(void *) = NULL;
    Display *(*getX11Display)(void) = NULL;
    *(void **) &getX11Window = dlsym(glfw, "glfwGetX11Window");
    *(void **) &getX11Display = dlsym(glfw, "glfwGetX11Display");
    XID result = 0;
    if (getX11Window != NULL && getX11Display != NULL) {
        display = getX11Display();
        result = getX11Window((void *) (intptr_t) window);
    }
    dlclose(glfw);
    return result;
}

/* a bad window must not end the process, as Xlib's default handler would */
static int ignore_error(Display *d, void *event) { return 0; }

static void free_cursor(void) {
    if (display != NULL) {
        x11.UngrabPointer(display, 0 /* CurrentTime */);
        x11.Sync(display, 0);
        display = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_InputUtils_nclipCursor(JNIEnv *env, jclass cls, jlong window,
        jlong x, jlong y, jlong z) {
    if (!load_x11()) return;
    free_cursor();
    XID xWindow = x11_window(window);
    if (display == NULL) return;
    if (xWindow == 0) {
        display = NULL;
        return;
    }
    XErrorHandler previous = x11.SetErrorHandler(ignore_error);
    /* owner events, no event mask, asynchronous pointer and keyboard, confined to the window, own cursor */
    int status = x11.GrabPointer(display, xWindow, 1, 0, 1, 1, xWindow, 0, 0 /* CurrentTime */);
    x11.Sync(display, 0);
    x11.SetErrorHandler(previous);
    if (status != 0 /* GrabSuccess */) display = NULL;
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_InputUtils_nfreeCursor(JNIEnv *env, jclass cls) {
    if (load_x11()) free_cursor();
}
