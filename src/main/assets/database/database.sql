CREATE TABLE language (id INTEGER PRIMARY KEY, name TEXT, code TEXT);
CREATE TABLE alphabet (code TEXT PRIMARY KEY, info TEXT);
CREATE TABLE alphabet_phonetic (code TEXT, letter_no INTEGER, phonetic TEXT);
CREATE TABLE lesson (sort_no INTEGER, language_id INTEGER, name TEXT);
CREATE TABLE sentence (sort_no INTEGER, sentence_no INTEGER, language_id INTEGER, text TEXT, translit TEXT);
CREATE TABLE number (number INTEGER, language_id INTEGER, text TEXT);
CREATE TABLE study_plan (learning_code TEXT, native_code TEXT, sort_no INTEGER, PRIMARY KEY (learning_code, native_code, sort_no));
CREATE TABLE progress (learning_code TEXT, sort_no INTEGER, written INTEGER DEFAULT 0, multiple INTEGER DEFAULT 0, ordering INTEGER DEFAULT 0, bubble INTEGER DEFAULT 0, fill INTEGER DEFAULT 0, word_list INTEGER DEFAULT 0, PRIMARY KEY (learning_code, sort_no));
CREATE TABLE score (name TEXT, score TEXT, language_code TEXT, lesson TEXT, time INTEGER);
CREATE TABLE topic (id INTEGER PRIMARY KEY, image TEXT);
CREATE TABLE topic_label (topic_id INTEGER, language_code TEXT, label TEXT, translit TEXT);
CREATE TABLE word (id INTEGER PRIMARY KEY, topic_id INTEGER, image TEXT);
CREATE TABLE word_label (word_id INTEGER, language_code TEXT, label TEXT, translit TEXT);
CREATE TABLE opposite (word_type INTEGER, pair_no INTEGER, language_code TEXT, word1 TEXT, word2 TEXT);

INSERT INTO language VALUES (1, 'English', 'EN'), (2, 'German', 'DE'), (3, 'French', 'FR'), (4, 'Spanish', 'ES');

INSERT INTO alphabet VALUES ('DE', '{"count":10,"images":2,"imagesUrl":"https://www.media-host.example/alphabet/DE_images.zip","audiosUrl":"https://www.media-host.example/alphabet/DE_audios.zip"}');
INSERT INTO alphabet_phonetic VALUES ('DE', 1, 'a'), ('DE', 2, 'be'), ('DE', 3, 'tse'), ('DE', 4, 'de'), ('DE', 5, 'e'), ('DE', 6, 'ef'), ('DE', 7, 'ge'), ('DE', 8, 'ha'), ('DE', 9, 'i'), ('DE', 10, 'jot');

INSERT INTO lesson VALUES (1, 1, 'People'), (1, 2, 'Leute'), (1, 3, 'Les gens'), (1, 4, 'Las personas'),
 (2, 1, 'Family'), (2, 2, 'Familie'), (2, 3, 'La famille'), (2, 4, 'La familia');

INSERT INTO sentence VALUES
 (1, 1, 1, 'I am a man.', NULL), (1, 1, 2, 'Ich bin ein Mann.', NULL), (1, 1, 3, 'Je suis un homme.', NULL), (1, 1, 4, 'Yo soy un hombre.', NULL),
 (1, 2, 1, 'You are a woman.', NULL), (1, 2, 2, 'Du bist eine Frau.', NULL), (1, 2, 3, 'Tu es une femme.', NULL), (1, 2, 4, 'Tú eres una mujer.', NULL),
 (1, 3, 1, 'We are here.', NULL), (1, 3, 2, 'Wir sind hier.', NULL), (1, 3, 3, 'Nous sommes ici.', NULL), (1, 3, 4, 'Nosotros estamos aquí.', NULL),
 (1, 4, 1, 'They are children.', NULL), (1, 4, 2, 'Sie sind Kinder.', NULL), (1, 4, 3, 'Ils sont des enfants.', NULL), (1, 4, 4, 'Ellos son niños.', NULL),
 (2, 1, 1, 'The father is old.', NULL), (2, 1, 2, 'Der Vater ist alt.', NULL), (2, 1, 3, 'Le père est vieux.', NULL), (2, 1, 4, 'El padre es viejo.', NULL),
 (2, 2, 1, 'The mother is young.', NULL), (2, 2, 2, 'Die Mutter ist jung.', NULL), (2, 2, 3, 'La mère est jeune.', NULL), (2, 2, 4, 'La madre es joven.', NULL),
 (2, 3, 1, 'The brother reads a book.', NULL), (2, 3, 2, 'Der Bruder liest ein Buch.', NULL), (2, 3, 3, 'Le frère lit un livre.', NULL), (2, 3, 4, 'El hermano lee un libro.', NULL),
 (2, 4, 1, 'The sister drinks water.', NULL), (2, 4, 2, 'Die Schwester trinkt Wasser.', NULL), (2, 4, 3, 'La sœur boit de l''eau.', NULL), (2, 4, 4, 'La hermana bebe agua.', NULL);

INSERT INTO number VALUES
 (0, 1, 'zero'), (1, 1, 'one'), (2, 1, 'two'), (3, 1, 'three'), (4, 1, 'four'), (5, 1, 'five'), (6, 1, 'six'), (7, 1, 'seven'), (8, 1, 'eight'), (9, 1, 'nine'), (10, 1, 'ten'),
 (0, 2, 'null'), (1, 2, 'eins'), (2, 2, 'zwei'), (3, 2, 'drei'), (4, 2, 'vier'), (5, 2, 'fünf'), (6, 2, 'sechs'), (7, 2, 'sieben'), (8, 2, 'acht'), (9, 2, 'neun'), (10, 2, 'zehn'),
 (0, 3, 'zéro'), (1, 3, 'un'), (2, 3, 'deux'), (3, 3, 'trois'), (4, 3, 'quatre'), (5, 3, 'cinq'), (6, 3, 'six'), (7, 3, 'sept'), (8, 3, 'huit'), (9, 3, 'neuf'), (10, 3, 'dix'),
 (0, 4, 'cero'), (1, 4, 'uno'), (2, 4, 'dos'), (3, 4, 'tres'), (4, 4, 'cuatro'), (5, 4, 'cinco'), (6, 4, 'seis'), (7, 4, 'siete'), (8, 4, 'ocho'), (9, 4, 'nueve'), (10, 4, 'diez');

INSERT INTO topic VALUES (1, 'topic1.jpg'), (2, 'topic2.jpg');
INSERT INTO topic_label VALUES (1, 'EN', 'Animals', NULL), (1, 'DE', 'Tiere', NULL), (1, 'FR', 'Animaux', NULL),
 (2, 'EN', 'Fruit', NULL), (2, 'DE', 'Obst', NULL), (2, 'FR', 'Fruits', NULL);
INSERT INTO word VALUES (1, 1, '0001.jpg'), (2, 1, '0002.jpg'), (3, 1, '0003.jpg'), (4, 1, '0004.jpg'), (5, 2, '0005.jpg'), (6, 2, '0006.jpg'), (7, 2, '0007.jpg'), (8, 2, '0008.jpg');
INSERT INTO word_label VALUES
 (1, 'EN', 'dog', NULL), (2, 'EN', 'cat', NULL), (3, 'EN', 'horse', NULL), (4, 'EN', 'bird', NULL), (5, 'EN', 'apple', NULL), (6, 'EN', 'banana', NULL), (7, 'EN', 'pear', NULL), (8, 'EN', 'orange', NULL),
 (1, 'DE', 'der Hund', 'deːɐ̯ hʊnt'), (2, 'DE', 'die Katze', 'diː ˈkatsə'), (3, 'DE', 'das Pferd', NULL), (4, 'DE', 'der Vogel', NULL), (5, 'DE', 'der Apfel', NULL), (6, 'DE', 'die Banane', NULL), (7, 'DE', 'die Birne', NULL), (8, 'DE', 'die Orange', NULL),
 (1, 'FR', 'le chien', NULL), (2, 'FR', 'le chat', NULL), (3, 'FR', 'le cheval', NULL), (4, 'FR', 'l''oiseau', NULL), (5, 'FR', 'la pomme', NULL), (6, 'FR', 'la banane', NULL), (7, 'FR', 'la poire', NULL), (8, 'FR', 'l''orange', NULL);

INSERT INTO opposite VALUES
 (1, 1, 'EN', 'day', 'night'), (1, 2, 'EN', 'beginning', 'end'), (2, 1, 'EN', 'to open', 'to close'), (2, 2, 'EN', 'to come', 'to go'), (3, 1, 'EN', 'big', 'small'), (3, 2, 'EN', 'hot', 'cold'),
 (1, 1, 'DE', 'der Tag', 'die Nacht'), (1, 2, 'DE', 'der Anfang', 'das Ende'), (2, 1, 'DE', 'öffnen', 'schließen'), (2, 2, 'DE', 'kommen', 'gehen'), (3, 1, 'DE', 'groß', 'klein'), (3, 2, 'DE', 'heiß', 'kalt'),
 (1, 1, 'FR', 'le jour', 'la nuit'), (1, 2, 'FR', 'le début', 'la fin'), (2, 1, 'FR', 'ouvrir', 'fermer'), (2, 2, 'FR', 'venir', 'aller'), (3, 1, 'FR', 'grand', 'petit'), (3, 2, 'FR', 'chaud', 'froid'),
 (1, 1, 'ES', 'el día', 'la noche'), (1, 2, 'ES', 'el principio', 'el fin'), (2, 1, 'ES', 'abrir', 'cerrar'), (2, 2, 'ES', 'venir', 'ir'), (3, 1, 'ES', 'grande', 'pequeño'), (3, 2, 'ES', 'caliente', 'frío');
