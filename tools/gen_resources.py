#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources:
/i/<id>.png plain rectangles, /<lang>/h and /<lang>/100 string tables (StringTable format)
from tools/strings_<xx>.txt, and /r/snd with two silent WAV sounds /r/1 and /r/2."""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
ITEMS = 228

# id range -> (width, height, rgb, framed); framed rectangles get a lighter 1 px border.
IMAGES = []
def img(ids, w, h, rgb, framed=True):
    for i in ids:
        IMAGES.append((i, w, h, rgb, framed))

for base in (0, 5, 10, 15, 20, 25, 30):           # lane sets: top left/centre/right, lane halves
    img([base], 32, 22, 0x3a2a1a, False)
    img([base + 1], 64, 22, 0x2a1f14, False)
    img([base + 2], 32, 22, 0x3a2a1a, False)
    img([base + 3, base + 4], 64, 127, 0x4a3520, False)
img([42], 128, 149, 0x182848, False)               # menu background
img([43], 128, 16, 0x34508a)                       # menu item bar
img([44], 128, 14, 0x202020)                       # soft-key bar
img([45], 96, 56, 0x24386a)                        # menu art
img([46], 128, 16, 0x5a2a2a)                       # header strip
img([47], 88, 72, 0xb0c8b8)                        # stats panel
img([48], 40, 12, 0x404040)                        # value box
img([57], 40, 40, 0x806020)                        # trophy panel
img(range(61, 68), 44, 64, 0x6a4a80)               # bowler portraits
img(range(68, 74), 32, 32, 0x80506a)               # bowler icons
img(range(75, 99), 16, 16, 0xc09060)               # faces
img([99], 24, 24, 0x3070c0)                        # meter side sprite
img([210], 20, 6, 0x101010, False)                 # its shadow
for i in range(100, 112):                          # rolling ball, near to far
    s = max(6, 14 - (i - 100) * 8 // 11)
    img([i], s, s, 0x2040e0)
img([112], 12, 12, 0x2040e0)
img([150], 6, 14, 0xf0f0f0)                        # pin
img([151], 16, 16, 0x707070)
img([191, 193, 194, 196], 8, 14, 0x7a3a10)         # banner edges
img([192, 195], 4, 14, 0x7a3a10, False)            # banner middles
img(range(198, 205), 14, 14, 0x2040e0)             # ball aim positions
img([205], 88, 36, 0x305070)                       # hook meter
img([206], 8, 8, 0xf0d020)                         # its marker
img([208], 16, 44, 0x305070)                       # power meter
img([209], 12, 4, 0xf0d020)                        # its marker
img([211], 40, 12, 0x303030)                       # level panel
img([212], 5, 5, 0xf0f0f0)                         # pin dots
img([215], 5, 5, 0xe02020)                         # cursor: the hunted pin
img([216], 5, 5, 0x20c040)                         # mark: the pin hit
img([213], 32, 28, 0x203040)                       # pin triangle
img([217], 128, 149, 0x2a2a3a, False)              # pin deck background
img([218], 24, 18, 0x383838)                       # score cell
img([219], 12, 18, 0x383838)                       # 10th frame half cell
img([220], 96, 48, 0x404060, False)                # publisher logo
img([221], 128, 96, 0xa8b8d8, False)               # game logo
img([222], 128, 149, 0x102040, False)              # title screen

def png(w, h, rgb, framed):
    r, g, b = rgb >> 16, (rgb >> 8) & 255, rgb & 255
    lr, lg, lb = min(255, r + 80), min(255, g + 80), min(255, b + 80)
    raw = b''
    for y in range(h):
        row = b'\0'
        for x in range(w):
            edge = framed and (x in (0, w - 1) or y in (0, h - 1))
            row += bytes((lr, lg, lb) if edge else (r, g, b))
        raw += row
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def utf(s):                                        # DataOutputStream.writeUTF
    b = bytearray()
    for c in s:
        o = ord(c)
        if 0 < o < 0x80: b.append(o)
        elif o < 0x800: b += bytes((0xc0 | o >> 6, 0x80 | o & 63))
        else: b += bytes((0xe0 | o >> 12, 0x80 | o >> 6 & 63, 0x80 | o & 63))
    return struct.pack('>H', len(b)) + bytes(b)

def strings(lang, src):
    items = [''] * ITEMS
    for line in open(src, encoding='utf-8'):
        line = line.rstrip('\n')
        if line.startswith('#') or not line:
            continue
        i, text = line.split('\t', 1)
        items[int(i)] = text.replace('\\n', '\n')
    d = os.path.join(ROOT, lang)
    os.makedirs(d, exist_ok=True)
    # header: base resource id 100, one segment of ITEMS items
    open(os.path.join(d, 'h'), 'wb').write(struct.pack('>HBH', 100, 1, ITEMS))
    open(os.path.join(d, '100'), 'wb').write(utf(''.join(items)) + utf(''.join(chr(len(t)) for t in items)))

def wav(samples=800, rate=8000):                   # 8-bit mono silence
    data = b'\x80' * samples
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' +
            struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)

def main():
    d = os.path.join(ROOT, 'i')
    os.makedirs(d, exist_ok=True)
    for i, w, h, rgb, framed in IMAGES:
        open(os.path.join(d, '%d.png' % i), 'wb').write(png(w, h, rgb, framed))
    here = os.path.dirname(os.path.abspath(__file__))
    for lang in ('en', 'fr', 'it', 'de', 'es'):
        strings(lang + '-s40', os.path.join(here, 'strings_%s.txt' % lang))
    d = os.path.join(ROOT, 'r')
    os.makedirs(d, exist_ok=True)
    # sound table: 2 sounds in player slots 0 and 1; slot n plays resource n+1 as audio/x-wav (0)
    open(os.path.join(d, 'snd'), 'wb').write(struct.pack('>HhhHHBHB', 2, 0, 1, 2, 1, 0, 2, 0))
    open(os.path.join(d, '1'), 'wb').write(wav())
    open(os.path.join(d, '2'), 'wb').write(wav())

main()
