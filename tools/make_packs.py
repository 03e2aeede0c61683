#!/usr/bin/env python3
"""Writes the built-in level packs under src/main/assets from the plain content below.

Run from the project root: python3 tools/make_packs.py

For the picture quiz QZ 31:
- csv/QZ/pack_list_QZ.csv: the pack list ItemCatalog.loadItems reads, tab separated, with the
  QuizPack properties from column 18 (pack number, extra ids, then a threshold and a name per
  language);
- one game file per pack, packs/<pack number>/<pack id>.hgf: GameStorageManager's block file (a
  varint block count, then a varint length and the bytes of each block). Block 0 is the game
  summary (time, count, rank), block 1 the pack body in the tagged format of BodyBase.writeHeader,
  one challenge (level) per entry;
- one picture per item in packs/<pack number>/<pack id>_<item number>: a varint length and a
  small solid-colour PNG, as GameStorageManager.loadPackImage reads it.
For the book games (word connect WC 35, hangman HM 37, modern picture quiz KQ 39), one Book each:
- csv/<code>/pack_list_<code>.csv: the book row (id, rank, group, price, builtin) and
  the Book properties from column 7: variant, the root's tag, the sections of each chapter; each
  pack below is one chapter with one section, whose id is ItemCatalog.buildId(game, chapter, 0, 0);
- packs/p<book id>.zip: the game file <section id>.hgf of each section (block 0 the section's
  progress record, block 1 its levels) and, for KQ, the pictures
  <section id>_<item number>;
- csv/SeriesNames/sn_<code>.csv: the book's name and its chapters' names (readSeriesNames);
- csv/<code>/num_challenges_<code>.csv: the levels of the book in each language the picker offers
  (readChallenges; 0 but in English), spread evenly over its sections.
"""
import os, struct, zipfile, zlib

OUT = 'src/main/assets'

# code: (game id, [(pack number, pack name, [levels])])
# hangman level: (word, category in capitals, the handwritten letters its label is drawn in); word connect level: (wheel letters, words shortest first, bonus words);
# picture quiz level: (answer, picture name, RGB colour of the placeholder picture)
PACKS = {
    'HM': (37, [(31, 'Starter words', [('horse', 'ANIMALS'), ('apple', 'FRUIT'), ('green', 'COLOURS')]),
                (32, 'More words', [('tiger', 'ANIMALS'), ('lemon', 'FRUIT'), ('violet', 'COLOURS')])]),
    'WC': (35, [(21, 'First letters', [('arts', ['art', 'rat', 'tar', 'arts', 'rats', 'star'], ['sat']),
                                       ('opts', ['opt', 'pot', 'top', 'opts', 'pots', 'spot', 'stop', 'tops'], ['post'])]),
                (22, 'Next letters', [('neat', ['ant', 'ate', 'eat', 'net', 'tan', 'tea', 'ten', 'neat'], ['ante']),
                                      ('tone', ['net', 'not', 'one', 'ten', 'toe', 'ton', 'note', 'tone'], ['eon'])])]),
    'QZ': (31, [(1, 'Colours', [('red', 'red', (220, 40, 40)), ('blue', 'blue', (40, 80, 220)),
                                ('green', 'green', (40, 170, 60))]),
                (2, 'More colours', [('black', 'black', (20, 20, 20)), ('white', 'white', (245, 245, 245)),
                                     ('orange', 'orange', (250, 150, 30))])]),
    'KQ': (39, [(11, 'Shades', [('grey', 'grey', (128, 128, 128)), ('pink', 'pink', (250, 170, 200)),
                                ('brown', 'brown', (120, 70, 30))]),
                (12, 'More shades', [('yellow', 'yellow', (245, 220, 40)), ('purple', 'purple', (130, 40, 160)),
                                     ('gold', 'gold', (212, 175, 55))])]),
}

CATEGORY = {31: 2, 35: 4, 37: 5, 39: 6}   # ItemCatalog.categoryOf
LANGUAGES = ['en', 'fr', 'de', 'es', 'it', 'nl', 'pt', 'sv', 'da', 'no', 'fi', 'pl', 'cs', 'ru']   # AssetCache's picker


def pack_id(game, index):
    # ItemCatalog.buildId(game, level index + 1, 1, 0): pack 2 of word connect is 4002100
    return CATEGORY[game] * 1000000 + (index + 1) * 1000 + 100


# ByteStream: big-endian
def i32(v): return struct.pack('>i', v)
def i64(v): return struct.pack('>q', v)
def string(s):
    if s is None:
        return struct.pack('>h', -1)
    b = s.encode('utf-8')
    return struct.pack('>h', len(b)) + b
def strings(a): return i32(len(a)) + b''.join(string(s) for s in a)
def byte_array(a): return i32(len(a)) + bytes(a)


# TaggedBuffer fields: id, type, value
MAGIC = i32(1494512278)
def f_byte(tag, v): return bytes([tag, 2, v & 0xff])
def f_int(tag, v): return bytes([tag, 16]) + i32(v)
def f_long(tag, v): return bytes([tag, 31]) + i64(v)
def f_str(tag, s): return bytes([tag, 36]) + string(s)
def f_strs(tag, a): return bytes([tag, 56]) + strings(a)
def f_bytes(tag, a): return bytes([tag, 61]) + byte_array(a)
def f_obj(tag, body): return bytes([tag, 62]) + i32(len(body)) + body
def f_objs(tag, items):
    rest = i32(len(items)) + b''.join(i32(len(b)) + b for b in items)
    return bytes([tag, 63]) + i32(len(rest)) + rest


def challenge(status, slots, flags=0):
    """Challenge.visitObject, full form: status, flags, then each answer slot (kind, object)."""
    out = f_byte(6, status) + f_byte(7, flags)
    for kind, body in slots:
        out += f_int(4, kind) + f_obj(5, body)
    return out

def summary_answer(text): return 0, f_str(7, text)                  # QuestionRecord, summary form
def options_answer(label): return 0, f_strs(1, [label]) + f_bytes(2, [0])   # QuestionRecord, one language
def text_answer(text): return 2, f_str(1, text)                     # TextAnswer
def picture_answer(name): return 1, f_str(4, name)                  # NameItAnswer, its title
def choices_answer(words): return 3, f_strs(1, words) + f_byte(2, 1)  # WordStatusList: the first word is right
def licensed_picture(name):                                          # NameItAnswer with its licence: source 1, owner
    return 1, f_str(4, name) + f_byte(2, 1) + f_str(5, 'Word games (plain colour placeholder)')
def link_answer(): return 4, f_byte(5, 1)                            # ListAnswer: the answer names its encyclopedia article


def level_body(game, levels, name=None):
    if game == 37:      # hangman: the word, and its category as the text answer
        items = [challenge(0, [summary_answer(w), text_answer(c)]) for w, c in levels]
    elif game == 35:    # word connect, WordEntry: status 3 (words in rows), flags 3 (letters on a wheel), letters, words
        items = [challenge(3, [], 3) + f_str(20, l) + f_strs(21, words) + f_strs(22, bonus) for l, words, bonus in levels]
    elif game == 31:    # QuizItem: slot number, weight (its 1-based number), then the answer, the picture, the choices and its link
        others = [a for a, _, _ in levels] + ['yellow', 'purple']
        items = [f_int(2, n) + f_int(3, n + 1) + challenge(0, [options_answer(a), licensed_picture(p),
                 choices_answer([a] + [o for o in others if o != a][:3]), link_answer()])
                 for n, (a, p, _) in enumerate(levels)]
    else:               # ExerciseItem, status 1: counted by its own answers (no word status list)
        items = [challenge(1, [summary_answer(a), picture_answer(p)]) for a, p, _ in levels]
    body = f_objs(2, items)
    if game == 31:      # LearningPack.writeHeader: tier, time, then the body, whose languages (LocaleProfile) come first
        body = f_objs(1, [f_str(1, 'en') + f_str(2, name) + f_int(3, 20)]) + body
        return MAGIC + f_int(2, 5) + f_long(3, 0) + f_obj(1, body)
    return MAGIC + f_obj(1, body)


def varint(v):
    out = b''
    while v > 0x7f:
        out += bytes([(v & 0x7f) | 0x80])
        v >>= 7
    return out + bytes([v])

def block_file(blocks): return varint(len(blocks)) + b''.join(varint(len(b)) + b for b in blocks)


def png(rgb, size=64):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


HEADER = ['id', 'code', 'title', 'description', 'image', 'rank', 'currency_type', 'currency_amount',
          'release_date', 'group', 'subgroup', 'group_order', 'value', 'value_aa', 'price', 'price_aa',
          'builtin', 'builtin_aa', 'pack_number', 'extra_ids', 'en', 'en_name']

def book_id(game, chapter):
    return CATEGORY[game] * 1000000 + chapter * 1000


for code, (game, packs) in PACKS.items():
    if game != 31:
        bid = book_id(game, 1)
        write('csv/%s/pack_list_%s.csv' % (code, code), (
            'id\trank\tgroup\tprice\tprice_aa\tbuiltin\tbuiltin_aa\tvariant\ttag\tsections\n'
            '%d\t1\t%s\t0\t0\ttrue\ttrue\t1\t%s\t%s\n' % (bid, code, code, ','.join('1' for _ in packs))).encode())
        names = ['%s\tcount' % code, {'WC': 'Word Connect', 'HM': 'Hangman', 'KQ': 'Picture Quiz'}[code]]
        os.makedirs(os.path.join(OUT, 'packs'), exist_ok=True)
        with zipfile.ZipFile(os.path.join(OUT, 'packs', 'p%d.zip' % bid), 'w') as z:
            for index, (number, name, levels) in enumerate(packs):
                sid = book_id(game, index + 1)
                names.append('%s\t0' % name)
                # block 0: the section's progress record (PackBody.readSummary, tag 21), its levels
                hgf = block_file([MAGIC + f_obj(21, f_int(2, len(levels))), level_body(game, levels)])
                z.writestr(zipfile.ZipInfo('%d.hgf' % sid, (2020, 1, 1, 0, 0, 0)), hgf)
                if game == 39:
                    for n, (_, _, rgb) in enumerate(levels):
                        image = png(rgb)
                        z.writestr(zipfile.ZipInfo('%d_%d' % (sid, n + 1), (2020, 1, 1, 0, 0, 0)),
                                   varint(len(image)) + image)
        write('csv/SeriesNames/sn_%s.csv' % code, ('\n'.join(names) + '\n').encode())
        write('csv/%s/num_challenges_%s.csv' % (code, code), ('id\tcode\t%s\n%d\t%s\t%d%s\n' % ('\t'.join(LANGUAGES),
            bid, code, sum(len(levels) for _, _, levels in packs), '\t0' * (len(LANGUAGES) - 1))).encode())
        continue
    rows = ['\t'.join(HEADER)]
    for index, (number, name, levels) in enumerate(packs):
        pid = pack_id(game, index)
        # threshold 20 gives the price of 40 coins (QuizPack.getCost); the pack shop hides unstarted packs below 20.
        # The list quiz's coin purchase charges the currency amount, the same 40; its packs are of genre 1 (art).
        quiz = game == 31
        rows.append('\t'.join(str(v) for v in [
            pid, code, name, '%d levels' % len(levels), 'pack_%03d' % number, index + 1, 0, 40 if quiz else 0, 0, code,
            name, index + 1, len(levels), len(levels), 30, 30, 'true', 'true', number, 1 if quiz else 0, 20, name]))
        hgf = block_file([i64(0) + i32(0) + i32(0), level_body(game, levels, name)])
        if game == 31:
            write('packs/%d/%d.hgf' % (number, pid), hgf)
        else:
            os.makedirs(os.path.join(OUT, 'packs'), exist_ok=True)
            with zipfile.ZipFile(os.path.join(OUT, 'packs', 'p%d.zip' % pid), 'w') as z:
                z.writestr(zipfile.ZipInfo('%d.hgf' % pid, (2020, 1, 1, 0, 0, 0)), hgf)
        if game in (31, 39):
            for n, (_, _, rgb) in enumerate(levels):
                image = png(rgb)
                write('packs/%d/%d_%d' % (number, pid, n + 1), varint(len(image)) + image)
    write('csv/%s/pack_list_%s.csv' % (code, code), ('\n'.join(rows) + '\n').encode('utf-8'))
