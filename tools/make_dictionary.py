#!/usr/bin/env python3
"""Writes src/main/res/raw/dictionary.bin, the built-in English dictionary (R.raw.dictionary).

Words: plain lowercase words of /usr/share/dict/words (Debian package wamerican), the most
common first, as counted by WordNet's sense-tag counts (package wordnet-base), a quota per word
length. Clue of a word: the start of WordNet's gloss of its most common sense, kept short.

Layout (big-endian, the way app.dictionary.DictionaryLoader reads it; strings are Java's
modified UTF-8 as DataOutputStream.writeUTF writes them):
  int magic 0x44494354 ("DICT"), short version 1
  UTF language code, UTF title
  int n, n x UTF                  stored texts (text ids 2000000 + i)
  int n, n x int                  name table: text id of each name (Dictionary.getText)
  int n, n x int                  key table: text id of each key (ids 6000000 + k in the name table)
  byte n, n x (byte index, int m, m x int)   id tables (Dictionary.setTableData)
  byte n, n x word table:
      byte length, int count, count*length bytes  the words' letters (ISO-8859-1), sorted
      count x (short m, m bytes)                  each word's clue (ISO-8859-1)
  Word i of the table of length L has word index (L - 1) * 100000 + i.
usage: tools/make_dictionary.py [output]
"""
import re
import struct
import sys
from collections import defaultdict

WORDS = '/usr/share/dict/words'
WN = '/usr/share/wordnet/'
POS = {'1': 'noun', '2': 'verb', '3': 'adj', '4': 'adv', '5': 'adj'}
# words per length; lengths 2 and 14..20 are scarce and only a few are needed
QUOTA = {2: 25, 3: 330, 4: 500, 5: 550, 6: 550, 7: 500, 8: 420, 9: 300, 10: 200, 11: 130,
         12: 90, 13: 60, 14: 30, 15: 20, 16: 8, 17: 6, 18: 4, 19: 3, 20: 2}
MAX_CLUE = 42
SKIP = {'sex', 'sexy', 'nude', 'naked', 'drug', 'drugs', 'kill', 'killer', 'rape', 'whore',
        'bitch', 'bastard', 'damn', 'hell', 'slut', 'suicide', 'nigger', 'fuck', 'shit', 'ass',
        'cocaine', 'heroin', 'penis', 'vagina', 'breast', 'murder', 'gun', 'guns', 'bomb', 'cock',
        'sexually'}
# clues of these topics are left out, and their words with them
SKIP_CLUE = re.compile(r'obscene|sexual|genital|whore|intercourse|copulat|prostitut|vulgar|offensive')


def main(out):
    plain = set()
    for w in open(WORDS, encoding='utf-8'):
        w = w.strip()
        if re.fullmatch('[a-z]{2,20}', w):
            plain.add(w)

    # tag count of each (lemma, pos)
    counts = defaultdict(int)
    for line in open(WN + 'cntlist.rev'):
        key, _, cnt = line.split()
        lemma, rest = key.split('%')
        counts[(lemma, POS[rest[0]])] += int(cnt)

    # first (most common) synset of each lemma per part of speech
    first = {}
    for pos in ('noun', 'verb', 'adj', 'adv'):
        for line in open(WN + 'index.' + pos):
            if line.startswith(' '):
                continue
            f = line.split()
            synsets = int(f[2])
            first[(f[0], pos)] = int(f[-synsets])

    data = {pos: open(WN + 'data.' + pos, 'rb') for pos in ('noun', 'verb', 'adj', 'adv')}

    def gloss(pos, offset):
        fh = data[pos]
        fh.seek(offset)
        text = fh.readline().decode('latin-1').split('|', 1)[1]
        text = text.split(';')[0].strip()
        text = re.sub(r'\s*\([^)]*\)', '', text).strip(' "')
        return text

    # each word's most counted part of speech; words without counts come last
    best = {}
    for (lemma, pos) in first:
        if lemma in plain and lemma not in SKIP:
            cnt = counts.get((lemma, pos), 0)
            if lemma not in best or cnt > best[lemma][0]:
                best[lemma] = (cnt, pos)

    bylen = defaultdict(list)
    for lemma, (cnt, pos) in sorted(best.items(), key=lambda e: -e[1][0]):
        n = len(lemma)
        if len(bylen[n]) >= QUOTA.get(n, 0):
            continue
        clue = gloss(pos, first[(lemma, pos)])
        if not clue or len(clue) > MAX_CLUE or re.search(r'\b' + lemma, clue.lower()) or SKIP_CLUE.search(clue.lower()):
            continue
        try:
            clue.encode('latin-1')
        except UnicodeEncodeError:
            continue
        bylen[n].append((lemma, clue[0].upper() + clue[1:]))

    b = bytearray()
    utf = lambda s: struct.pack('>H', len(s.encode('utf-8'))) + s.encode('utf-8')
    b += struct.pack('>IH', 0x44494354, 1) + utf('en') + utf('English')
    b += struct.pack('>i', 0)                  # stored texts
    b += struct.pack('>i', 0)                  # name table
    b += struct.pack('>i', 0)                  # key table
    b += struct.pack('>b', 0)                  # id tables
    lengths = sorted(bylen)
    b += struct.pack('>b', len(lengths))
    for n in lengths:
        words = sorted(bylen[n])
        b += struct.pack('>bi', n, len(words))
        b += ''.join(w for w, _ in words).encode('latin-1')
        for _, clue in words:
            c = clue.encode('latin-1')
            b += struct.pack('>h', len(c)) + c
        print(n, len(words), file=sys.stderr)
    open(out, 'wb').write(b)
    print(sum(len(v) for v in bylen.values()), 'words,', len(b), 'bytes', file=sys.stderr)


if __name__ == '__main__':
    main(sys.argv[1] if len(sys.argv) > 1 else 'src/main/res/raw/dictionary.bin')
