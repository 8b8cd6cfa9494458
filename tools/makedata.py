#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources/data in the formats the
loaders read: blank image packs (/data/pic/<n>.png), module tables (m<n>.data), npc, effect, area
and prop animation files, and silent music. Run it from the project's root after changing the numbers below."""
import os, struct, zlib

OUT = os.path.join("src", "main", "resources", "data")
NPCS = 21
GROUP_IMAGES = 40      # images in each pack
MODULES = 64           # module rectangles of each loaded group
IMAGE_W, IMAGE_H = 32, 48
ACTOR_GROUPS = {2: 0x8090c0, 21: 0xd0a040, 22: 0x80a080}   # drawn in a plain colour, the rest blank
# the stages' one image set: a plain ground the size of a stage, 56 rows taller, as stages (and the
# prologue's pages) are drawn 56 up
MAP_GROUP, MAP_W, MAP_H = 13, 480, 376
# the menus' background (GameData.boardParts set 0): module 63 of group 20 cuts a plain dark screen
# out of image 0, below its transparent sprite cell, and covers the previous frame
BOARD_GROUP, BOARD_MODULE, BOARD_W, BOARD_H, BOARD_RGB = 20, 63, 240, 320, 0x202838


def png(w, h, rgb=None, top=0):
    """A w x h RGBA PNG, transparent, or filled with rgb from row top down."""
    pixel = b"\0\0\0\0" if rgb is None else bytes([rgb >> 16, (rgb >> 8) & 255, rgb & 255, 255])
    raw = b"".join(b"\0" + (pixel if y >= top else b"\0\0\0\0") * w for y in range(h))

    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def ground(w, h, rgb, stripe=40):
    """A w x h opaque PNG of rgb, with a darker band every stripe pixels so scrolling shows."""
    dark = bytes([(rgb >> 17) & 127, (rgb >> 9) & 127, (rgb >> 1) & 127, 255])
    light = bytes([rgb >> 16, (rgb >> 8) & 255, rgb & 255, 255])
    row = b"\0" + b"".join(dark if x % stripe < 4 else light for x in range(w))
    raw = row * h

    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def pack(images, shift=7):
    """The image pack read by GameCanvas.loadImages: count, lengths, payload shifted by 7."""
    head = struct.pack(">I", len(images)) + b"".join(struct.pack(">I", len(i)) for i in images)
    return head + bytes((b + shift) & 255 for b in b"".join(images))


def s16(v):
    return struct.pack(">h", v)


def count(n):
    return s16(-n)


def rects(rows):
    return count(len(rows)) + b"".join(s16(v) for r in rows for v in r)


def frames(fs):
    return count(len(fs)) + b"".join(count(len(f)) + b"".join(s16(v) for p in f for v in p) for f in fs)


def anims(gs):
    return count(len(gs)) + b"".join(count(len(g)) + b"".join(s16(v) for e in g for v in e) for g in gs)


def container(body):
    return struct.pack(">I", len(body) + 4) + body


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def main():
    for g in range(31):
        image = png(IMAGE_W, IMAGE_H, ACTOR_GROUPS.get(g))
        images = GROUP_IMAGES
        if g == MAP_GROUP:
            image, images = ground(MAP_W, MAP_H, 0x405038), 2
        first = png(BOARD_W, IMAGE_H + BOARD_H, BOARD_RGB, IMAGE_H) if g == BOARD_GROUP else image
        write("pic/%d.png" % g, pack([first] + [image] * (images - 1)))
    for name in ("b", "x", "s"):
        write("pic/%s.png" % name, png(IMAGE_W, IMAGE_H))
    module_rows = [(0, 0, IMAGE_W, IMAGE_H)] * MODULES
    for g in list(range(1, 13)) + list(range(18, 30)):
        rows = list(module_rows)
        if g == BOARD_GROUP:
            rows[BOARD_MODULE] = (0, IMAGE_H, BOARD_W, BOARD_H)
        write("other/m%d.data" % g, container(rects(rows)))
    body_rect = [(-IMAGE_W // 2, -IMAGE_H, IMAGE_W // 2, 0)] * 2
    two_frames = [[(0, 0, -IMAGE_W // 2, -IMAGE_H, 0)], [(1, 0, -IMAGE_W // 2, -IMAGE_H, 0)]]
    walk = [(0, 3), (1, 3)]
    for n in range(NPCS):
        write("npc/n%d.data" % n, container(rects(body_rect) + rects(body_rect)
                                             + frames(two_frames) + anims([walk] * 16)))
    write("other/effect.data", container(frames(two_frames) + anims([walk] * 40)))
    write("other/prop.data", container(frames(two_frames) + anims([walk] * 40)))
    for n in range(4):
        write("other/a%d.data" % n, container(frames(two_frames) + anims([walk] * 40)))
    # a silent MIDI track for each music number the screens use
    end_of_track = b"\x00\xff\x2f\x00"
    silent = (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
              + b"MTrk" + struct.pack(">I", len(end_of_track)) + end_of_track)
    for track in range(10):
        write("music/%d.mid" % track, silent)


if __name__ == "__main__":
    main()
