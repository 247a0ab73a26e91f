/*
 * Stand-in for the native DWG renderer libDwgToBmpJNI2, written for solveZo from the native
 * methods of solveZo.DwgToBmp; not the renderer's code, and it reads no DWG. It reads a plain
 * text drawing instead, one item a line:
 *     LAYER <name> <RRGGBB>               a layer and its colour, in hex
 *     LINE <layer> <x1> <y1> <x2> <y2>    a straight segment in world coordinates
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_NAME 128

typedef struct { char name[MAX_NAME]; unsigned colour; } Layer;
typedef struct { char layer[MAX_NAME]; double x1, y1, x2, y2; } Segment;
typedef struct { Layer *layers; int nLayers; Segment *segments; int nSegments; } Drawing;

/* Returns 0 when the file cannot be read. */
static int load(JNIEnv *env, jstring jname, Drawing *d) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    FILE *f = fopen(name, "r");
    (*env)->ReleaseStringUTFChars(env, jname, name);
    memset(d, 0, sizeof *d);
    if (f == NULL) return 0;
    char line[1024];
    while (fgets(line, sizeof line, f) != NULL) {
        Layer l;
        Segment s;
        if (sscanf(line, "LAYER %127s %x", l.name, &l.colour) == 2) {
            d->layers = realloc(d->layers, (d->nLayers + 1) * sizeof l);
            d->layers[d->nLayers++] = l;
        } else if (sscanf(line, "LINE %127s %lf %lf %lf %lf", s.layer, &s.x1, &s.y1, &s.x2, &s.y2) == 5) {
            d->segments = realloc(d->segments, (d->nSegments + 1) * sizeof s);
            d->segments[d->nSegments++] = s;
        }
    }
    fclose(f);
    return 1;
}

static void release(Drawing *d) {
    free(d->layers);
    free(d->segments);
}

JNIEXPORT jstring JNICALL Java_solveZo_DwgToBmp_dwgExt(JNIEnv *env, jclass cls, jstring name) {
    Drawing d;
    char out[256] = "";
    if (load(env, name, &d)) {
        double e[4] = {0, 0, 0, 0};
        for (int i = 0; i < d.nSegments; i++) {
            Segment *s = &d.segments[i];
            double xs[2] = {s->x1, s->x2}, ys[2] = {s->y1, s->y2};
            for (int k = 0; k < 2; k++) {
                int first = i == 0 && k == 0;
                if (first || xs[k] < e[0]) e[0] = xs[k];
                if (first || ys[k] < e[1]) e[1] = ys[k];
                if (first || xs[k] > e[2]) e[2] = xs[k];
                if (first || ys[k] > e[3]) e[3] = ys[k];
            }
        }
        snprintf(out, sizeof out, "%.17g|%.17g|%.17g|%.17g", e[0], e[1], e[2], e[3]);
        release(&d);
    }
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_solveZo_DwgToBmp_dwgGetLayers(JNIEnv *env, jclass cls, jstring name, jboolean doColor) {
    Drawing d;
    if (!load(env, name, &d)) return (*env)->NewStringUTF(env, "");
    char *out = calloc(d.nLayers * (MAX_NAME + 8) + 1, 1);
    for (int i = 0; i < d.nLayers; i++) {
        if (i > 0) strcat(out, "|");
        strcat(out, d.layers[i].name);
        if (doColor) sprintf(out + strlen(out), ":%06X", d.layers[i].colour);
    }
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    release(&d);
    return result;
}

static void plot(unsigned char *pixels, int w, int h, int x, int y, unsigned colour) {
    if (x < 0 || y < 0 || x >= w || y >= h) return;
    unsigned char *p = pixels + (size_t) y * w * 3 + (size_t) x * 3;
    p[0] = colour & 0xFF;         /* BMP keeps blue, green, red */
    p[1] = (colour >> 8) & 0xFF;
    p[2] = (colour >> 16) & 0xFF;
}

/* Bresenham's line between two pixel positions; points off the image are skipped. */
static void draw(unsigned char *pixels, int w, int h, long x0, long y0, long x1, long y1, unsigned colour) {
    long dx = labs(x1 - x0), dy = -labs(y1 - y0), sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
    for (;;) {
        plot(pixels, w, h, (int) x0, (int) y0, colour);
        if (x0 == x1 && y0 == y1) break;
        long e2 = 2 * err;
        if (e2 >= dy) { err += dy; x0 += sx; }
        if (e2 <= dx) { err += dx; y0 += sy; }
    }
}

static void put32(unsigned char *p, unsigned v) {
    for (int i = 0; i < 4; i++) p[i] = (v >> (8 * i)) & 0xFF;
}

/* Writes the 24-bit BMP (rows bottom-up, each padded to 4 bytes) to a new temp file; 0 on failure. */
static int writeBmp(const unsigned char *pixels, int w, int h, char *path) {
    strcpy(path, "/tmp/dwgtobmpXXXXXX.bmp");
    int fd = mkstemps(path, 4);
    if (fd < 0) return 0;
    FILE *f = fdopen(fd, "wb");
    int row = (w * 3 + 3) & ~3;
    unsigned char header[54] = {'B', 'M'};
    put32(header + 2, 54 + row * h);
    put32(header + 10, 54);
    put32(header + 14, 40);
    put32(header + 18, w);
    put32(header + 22, h);
    header[26] = 1;
    header[28] = 24;
    put32(header + 34, row * h);
    fwrite(header, 1, sizeof header, f);
    unsigned char pad[3] = {0, 0, 0};
    for (int y = h - 1; y >= 0; y--) {
        fwrite(pixels + (size_t) y * w * 3, 1, w * 3, f);
        fwrite(pad, 1, row - w * 3, f);
    }
    return fclose(f) == 0;
}

static int inList(const char *list, const char *name) {
    size_t n = strlen(name);
    for (const char *p = list; (p = strstr(p, name)) != NULL; p++) {
        if ((p == list || p[-1] == '|') && (p[n] == '\0' || p[n] == '|')) return 1;
    }
    return 0;
}

/* Draws the world window x1..x2, y1..y2 with its top-left at the image's top-left. */
static jstring render(JNIEnv *env, jstring name, const char *layers, double width, double height,
                      double x1, double y1, double x2, double y2, jint red, jint green, jint blue) {
    Drawing d;
    char path[64] = "";
    int w = (int) width, h = (int) height;
    if (w < 1 || h < 1 || !load(env, name, &d)) return (*env)->NewStringUTF(env, "");
    unsigned char *pixels = malloc((size_t) w * h * 3);
    memset(pixels, 0xFF, (size_t) w * h * 3);
    int ownColour = red < 0 || green < 0 || blue < 0;
    for (int i = 0; i < d.nSegments; i++) {
        Segment *s = &d.segments[i];
        if (layers != NULL && !inList(layers, s->layer)) continue;
        unsigned colour = (unsigned) red << 16 | (unsigned) green << 8 | (unsigned) blue;
        if (ownColour) {
            colour = 0;
            for (int k = 0; k < d.nLayers; k++) {
                if (strcmp(d.layers[k].name, s->layer) == 0) colour = d.layers[k].colour;
            }
        }
        draw(pixels, w, h, (long) ((s->x1 - x1) * w / (x2 - x1)), (long) ((y2 - s->y1) * h / (y2 - y1)),
             (long) ((s->x2 - x1) * w / (x2 - x1)), (long) ((y2 - s->y2) * h / (y2 - y1)), colour);
    }
    if (!writeBmp(pixels, w, h, path)) path[0] = '\0';
    free(pixels);
    release(&d);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL Java_solveZo_DwgToBmp_dwgToBmp(JNIEnv *env, jclass cls, jstring name, jdouble width,
        jdouble height, jdouble x1, jdouble y1, jdouble x2, jdouble y2, jint red, jint green, jint blue) {
    return render(env, name, NULL, width, height, x1, y1, x2, y2, red, green, blue);
}

JNIEXPORT jstring JNICALL Java_solveZo_DwgToBmp_dwgToBmpLay(JNIEnv *env, jclass cls, jstring name, jstring layers,
        jdouble width, jdouble height, jdouble x1, jdouble y1, jdouble x2, jdouble y2, jint red, jint green, jint blue) {
    const char *list = (*env)->GetStringUTFChars(env, layers, NULL);
    jstring result = render(env, name, list, width, height, x1, y1, x2, y2, red, green, blue);
    (*env)->ReleaseStringUTFChars(env, layers, list);
    return result;
}
