#!/usr/bin/env python3
"""Writes the two binary data files of the stand-in API server (run once, the results are kept):
data/audio.wav - 1 s, 8000 Hz, 16-bit mono, a plain 440 Hz tone with 50 ms fades;
data/cover.png - a 64x64 solid-colour RGB square, used as every cover picture."""
import math, os, struct, wave, zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")

def write_wav(path, rate=8000, seconds=1.0, freq=440.0):
    n = int(rate * seconds)
    fade = int(rate * 0.05)
    frames = bytearray()
    for i in range(n):
        gain = min(1.0, i / fade, (n - 1 - i) / fade)
        frames += struct.pack("<h", int(12000 * gain * math.sin(2 * math.pi * freq * i / rate)))
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(bytes(frames))

def write_png(path, size=64, rgb=(0x8A, 0x5A, 0x2B)):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)
    row = b"\x00" + bytes(rgb) * size          # filter byte 0, then the pixels
    png = b"\x89PNG\r\n\x1a\n"
    png += chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
    png += chunk(b"IDAT", zlib.compress(row * size, 9))
    png += chunk(b"IEND", b"")
    with open(path, "wb") as f:
        f.write(png)

if __name__ == "__main__":
    os.makedirs(DATA, exist_ok=True)
    write_wav(os.path.join(DATA, "audio.wav"))
    write_png(os.path.join(DATA, "cover.png"))
    for name in ("audio.wav", "cover.png"):
        print(name, os.path.getsize(os.path.join(DATA, name)), "bytes")
