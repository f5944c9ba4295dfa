-- Seed of the stand-in for the app's servers (stub.server.StubServer), which can't be had here.
-- Tables named srv_* are the server's own data (accounts, farmers, structures, app versions).
-- Every other table is copied into the village_data.db that db-update/<id>/check.json points to.
-- Each statement ends with ";" at the end of a line.

-- village_data.db ---------------------------------------------------------------------------

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE languages (id INTEGER PRIMARY KEY, language_name TEXT NOT NULL);
INSERT INTO languages VALUES (1, 'English'), (2, 'हिन्दी');

CREATE TABLE mst_states (id INTEGER PRIMARY KEY, strState TEXT NOT NULL);
INSERT INTO mst_states VALUES (1, 'Meghalaya'), (2, 'Assam');

CREATE TABLE rel_state_districts (id INTEGER PRIMARY KEY, strDistrict TEXT NOT NULL,
  intStateId INTEGER NOT NULL REFERENCES mst_states(id));
INSERT INTO rel_state_districts VALUES
  (11, 'East Khasi Hills', 1), (12, 'West Garo Hills', 1), (21, 'Kamrup', 2);

CREATE TABLE rel_district_blocks (id INTEGER PRIMARY KEY, strBlock TEXT NOT NULL,
  intDistrictId INTEGER NOT NULL REFERENCES rel_state_districts(id));
INSERT INTO rel_district_blocks VALUES
  (111, 'Mylliem', 11), (112, 'Mawphlang', 11), (121, 'Rongram', 12), (211, 'Rani', 21);

CREATE TABLE rel_block_panchayats (id INTEGER PRIMARY KEY, strPanchayat TEXT NOT NULL,
  intBlockId INTEGER NOT NULL REFERENCES rel_district_blocks(id));
INSERT INTO rel_block_panchayats VALUES
  (1111, 'Laitkor', 111), (1121, 'Mawphlang', 112), (1211, 'Rongram', 121), (2111, 'Rani', 211);

CREATE TABLE rel_panchayat_villages (id INTEGER PRIMARY KEY, strVillage TEXT NOT NULL,
  intPanchayatId INTEGER NOT NULL REFERENCES rel_block_panchayats(id));
INSERT INTO rel_panchayat_villages VALUES
  (11111, 'Laitkor Peak', 1111), (11112, 'Mawpat', 1111), (11211, 'Mawphlang', 1121),
  (12111, 'Rongram Bazar', 1211), (12112, 'Chibragre', 1211), (21111, 'Rani Gaon', 2111);

-- Questions matches crops.season with "kharif" or "rabi"; months are numbers without a leading 0.
CREATE TABLE seasons (id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE, months TEXT NOT NULL);
INSERT INTO seasons VALUES (1, 'kharif', '6,7,8,9,10'), (2, 'rabi', '11,12,1,2,3');

CREATE TABLE crops (id INTEGER PRIMARY KEY, name TEXT NOT NULL,
  season TEXT NOT NULL REFERENCES seasons(name));
INSERT INTO crops VALUES
  (1, 'Paddy', 'kharif'), (2, 'Maize', 'kharif'), (3, 'Ginger', 'kharif'),
  (4, 'Potato', 'rabi'), (5, 'Mustard', 'rabi'), (6, 'Wheat', 'rabi');

-- rabi_months / kharif_months: the months in which Questions offers the form for that season.
CREATE TABLE forms (id INTEGER PRIMARY KEY, name TEXT NOT NULL, position INTEGER NOT NULL,
  survey_name TEXT NOT NULL, rabi_months TEXT NOT NULL, kharif_months TEXT NOT NULL);
INSERT INTO forms VALUES
  (1, 'Farm Pond', 1, 'Water Harvesting Structures', '11,12,1,2,3', '6,7,8,9,10'),
  (2, 'Crop Plot Survey', 2, 'Crop Survey', '12,1,2,3', '7,8,9,10');

-- Sections are numbered 1..n within a form. section_repeat:
--   0 go on to the next section;  1 ask "Do you want to continue?" (yes repeats the section);
--   2 repeat no_repeat times;     3 repeat as many times as the saved answer to question_id;
--   4 end the form when the saved answer to the next section's question_id is 0.
CREATE TABLE sections (id INTEGER NOT NULL, form_id INTEGER NOT NULL REFERENCES forms(id),
  section_name TEXT NOT NULL, section_repeat TEXT NOT NULL, no_repeat INTEGER NOT NULL,
  question_id INTEGER NOT NULL, PRIMARY KEY (id, form_id));
INSERT INTO sections VALUES
  (1, 1, 'Site details', '0', 0, 0),
  (2, 1, 'Photos and documents', '1', 0, 0),
  (3, 1, 'Pond measurements', '2', 2, 0),
  (1, 2, 'Farmer plots', '4', 0, 0),
  (2, 2, 'Plot details', '3', 0, 201);

-- One row per question and language; the question id is also the id of its view.
-- value: options split by "#" (radio, checkbox, spinner, multi-select), or the input kind of an
--   edittext (number_decimal, text, number, mobile).
-- condition: show/hide rules, or an output's formula, or a graph's points. Rule forms:
--   radio "delimit" + dependency "answer,ids/answer,ids" (ids joined by "delimit");
--   radio "id#answer"; yesno/spinner "id,id#answer" or "id#answer";
--   spinner "id#answer delimit id#answer"; multi-select (mandatory) "id#answer delimit id#answer".
--   Formula tokens joined by "delimit": <id> an answer, {x} a literal, [unit] the unit.
--   Graph: "x,x,...delimity,y,..." with <id> tokens (the ids are then hidden).
-- dependency: for an edittext, the ids it shows once typed in (joined by "delimit").
-- dependency_flag 1: hidden until a rule shows it. sample_farmer 1: asked of sample farmers only.
CREATE TABLE dynamic_ui (id INTEGER NOT NULL, form_id INTEGER NOT NULL REFERENCES forms(id),
  language INTEGER NOT NULL REFERENCES languages(id), window_type TEXT NOT NULL DEFAULT 'normal',
  section_id INTEGER NOT NULL, sample_farmer TEXT NOT NULL DEFAULT '0', position INTEGER NOT NULL,
  question TEXT NOT NULL, type TEXT NOT NULL, value TEXT NOT NULL DEFAULT '',
  value_required TEXT NOT NULL DEFAULT '', condition TEXT NOT NULL DEFAULT '',
  dependency_flag TEXT NOT NULL DEFAULT '0', dependency TEXT NOT NULL DEFAULT '',
  hint TEXT NOT NULL DEFAULT '', mandatory TEXT NOT NULL DEFAULT '0', PRIMARY KEY (id, language));

INSERT INTO dynamic_ui (id, form_id, language, section_id, sample_farmer, position, question, type,
  value, condition, dependency_flag, dependency, hint, mandatory) VALUES
-- Farm Pond, section 1: site details
  (101, 1, 1, 1, '0',  1, 'Location of the pond', 'section', '', '', '0', '', '', '0'),
  (102, 1, 1, 1, '0',  2, 'Fill this page at the pond site.', 'label', '', '', '0', '', '', '0'),
  (103, 1, 1, 1, '0',  3, 'Name of the site', 'text', '', '', '0', '', 'The name the villagers use', '1'),
  (104, 1, 1, 1, '0',  4, 'Households using the pond', 'edittext', 'number', '', '0', '105', '', '0'),
  (105, 1, 1, 1, '0',  5, 'How many of them are headed by women?', 'number', '', '', '1', '', '', '0'),
  (106, 1, 1, 1, '0',  6, 'Catchment area (ha)', 'decimal', '', '', '0', '', '', '1'),
  (107, 1, 1, 1, '0',  7, 'Share of the catchment under forest (%)', 'percentage', '', '', '0', '', '', '0'),
  (108, 1, 1, 1, '0',  8, 'Mobile number of the caretaker', 'mobile', '', '', '0', '', '', '0'),
  (109, 1, 1, 1, '0',  9, 'Date of construction', 'date', '', '', '0', '', '', '1'),
  (110, 1, 1, 1, '0', 10, 'Source of water', 'radio', 'Rain#Stream#Spring', 'delimit', '0', 'Stream,111/Spring,112delimit113', 'Where most of the water comes from', '1'),
  (111, 1, 1, 1, '0', 11, 'Name of the stream', 'text', '', '', '1', '', '', '0'),
  (112, 1, 1, 1, '0', 12, 'Name of the spring', 'text', '', '', '1', '', '', '0'),
  (113, 1, 1, 1, '0', 13, 'Does the spring run all year?', 'yesno', '', '114#No', '1', '', '', '0'),
  (114, 1, 1, 1, '0', 14, 'Dry months in a year', 'number', '', '', '1', '', '', '0'),
  (115, 1, 1, 1, '0', 15, 'Lining of the pond', 'spinner', 'Unlined#Clay#Plastic sheet#Stone masonry', '116#Plastic sheet delimit 117#Stone masonry', '0', '', '', '1'),
  (116, 1, 1, 1, '0', 16, 'Thickness of the sheet (micron)', 'decimal', '', '', '1', '', '', '0'),
  (117, 1, 1, 1, '0', 17, 'Height of the masonry wall (cm)', 'number', '', '', '1', '', '', '0'),
  (118, 1, 1, 1, '0', 18, 'Uses of the water', 'checkbox', 'Irrigation#Livestock#Fishery#Domestic', '', '0', '', '', '0'),
  (119, 1, 1, 1, '0', 19, 'Crops watered from the pond', 'multi-select', 'Paddy#Maize#Ginger#Potato#Vegetables', '120#Vegetables delimit 121#Ginger', '0', '', 'Pick every crop that applies', '1'),
  (120, 1, 1, 1, '0', 20, 'Which vegetables?', 'text', '', '', '1', '', '', '0'),
  (121, 1, 1, 1, '0', 21, 'Area under ginger (ha)', 'decimal', '', '', '1', '', '', '0'),
  (122, 1, 1, 1, '0', 22, 'Is the pond fenced?', 'yesno', '', '123,124#Yes', '0', '', '', '0'),
  (123, 1, 1, 1, '0', 23, 'Fence material', 'spinner', 'Bamboo#Barbed wire#Live hedge', '', '1', '', '', '0'),
  (124, 1, 1, 1, '0', 24, 'Date the fence was built', 'date', '', '', '1', '', '', '0'),
  (125, 1, 1, 1, '1', 25, 'Water level in the sample farmer''s well (m)', 'decimal', '', '', '0', '', '', '0'),
-- Farm Pond, section 2: photos and documents (repeat on "continue")
  (131, 1, 1, 2, '0',  1, 'Evidence', 'section_name', '', '', '0', '', '', '0'),
  (132, 1, 1, 2, '0',  2, 'Photo of the pond', 'image', '', '', '0', '', '', '0'),
  (133, 1, 1, 2, '0',  3, 'Photos of the inlet and the outlet', 'multi-image', '', '', '0', '', '', '0'),
  (134, 1, 1, 2, '0',  4, 'Work order (PDF)', 'document', '', '', '0', '', '', '0'),
  (135, 1, 1, 2, '0',  5, 'Signature of the caretaker', 'signature', '', '', '0', '', 'Ask the caretaker to sign', '0'),
-- Farm Pond, section 3: measurements (two readings); 145-148 feed the graph, which hides them
  (141, 1, 1, 3, '0',  1, 'Reading', 'section', '', '', '0', '', '', '0'),
  (142, 1, 1, 3, '0',  2, 'Length (m)', 'decimal', '', '', '0', '', '', '1'),
  (143, 1, 1, 3, '0',  3, 'Width (m)', 'decimal', '', '', '0', '', '', '1'),
  (144, 1, 1, 3, '0',  4, 'Depth (m)', 'decimal', '', '', '0', '', '', '1'),
  (145, 1, 1, 3, '0',  5, 'Half the design depth {m}', 'output', '', '{3}delimit/delimit{2}', '0', '', '', '0'),
  (146, 1, 1, 3, '0',  6, 'Design depth {m}', 'output', '', '{3}', '0', '', '', '0'),
  (147, 1, 1, 3, '0',  7, 'Storage at half depth {m3}', 'output', '', '<145>delimit*delimit{30}delimit*delimit{20}', '0', '', '', '0'),
  (148, 1, 1, 3, '0',  8, 'Storage at full depth {m3}', 'output', '', '<146>delimit*delimit{30}delimit*delimit{20}', '0', '', '', '0'),
  (149, 1, 1, 3, '0',  9, 'Storage by depth', 'graph', '', '<145>,<146>delimit<147>,<148>', '0', '', '', '0'),
  (150, 1, 1, 3, '0', 10, 'Design volume {m3}', 'output', '', '{30}delimit*delimit{20}delimit*delimit{3}delimit[cubic metres]', '0', '', '', '0'),
-- Crop Plot Survey, section 1: the farm (ends the form when there are no plots)
  (201, 2, 1, 1, '0',  1, 'How many plots does the farmer cultivate?', 'number', '', '', '0', '', '', '1'),
  (202, 2, 1, 1, '0',  2, 'Irrigation on the farm', 'radio', 'Rainfed#Irrigated#Both', '203#Irrigated', '0', '', '', '1'),
  (203, 2, 1, 1, '0',  3, 'Main source of irrigation', 'spinner', 'Pond#Stream#Borewell#Canal', '', '1', '', '', '0'),
  (204, 2, 1, 1, '1',  4, 'Does the farmer keep livestock?', 'yesno', '', '', '0', '', '', '0'),
-- Crop Plot Survey, section 2: one page per plot (as many as the answer to 201)
  (211, 2, 1, 2, '0',  1, 'Plot', 'section_name', '', '', '0', '', '', '0'),
  (212, 2, 1, 2, '0',  2, 'Crop grown', 'spinner', 'Paddy#Maize#Ginger#Potato#Mustard#Wheat', '', '0', '', '', '1'),
  (213, 2, 1, 2, '0',  3, 'Plot area (ha)', 'decimal', '', '', '0', '', '', '1'),
  (214, 2, 1, 2, '0',  4, 'Expected yield (quintal)', 'edittext', 'number_decimal', '', '0', '', '', '0'),
  (215, 2, 1, 2, '0',  5, 'Local name of the plot', 'edittext', 'text', '', '0', '', '', '0'),
  (216, 2, 1, 2, '0',  6, 'Mobile number of the owner', 'edittext', 'mobile', '', '0', '', '', '0'),
  (217, 2, 1, 2, '0',  7, 'Inputs used', 'checkbox', 'Seed#Fertiliser#Manure#Pesticide', '', '0', '', '', '0');

-- Hindi: the same questions with the text and hint translated; options, rules and formulas stay.
CREATE TABLE srv_translations (id INTEGER NOT NULL, language INTEGER NOT NULL, question TEXT NOT NULL,
  hint TEXT, PRIMARY KEY (id, language));
INSERT INTO srv_translations VALUES
  (101, 2, 'तालाब का स्थान', NULL), (102, 2, 'यह पृष्ठ तालाब के स्थल पर भरें।', NULL),
  (103, 2, 'स्थल का नाम', 'गाँव वाले जिस नाम से पुकारते हैं'), (104, 2, 'तालाब का उपयोग करने वाले परिवार', NULL),
  (105, 2, 'इनमें से कितने परिवारों की मुखिया महिला हैं?', NULL), (106, 2, 'जलग्रहण क्षेत्र (हेक्टेयर)', NULL),
  (107, 2, 'जलग्रहण क्षेत्र में वन का हिस्सा (%)', NULL), (108, 2, 'देखभाल करने वाले का मोबाइल नंबर', NULL),
  (109, 2, 'निर्माण की तारीख', NULL), (110, 2, 'पानी का स्रोत', 'अधिकतर पानी कहाँ से आता है'),
  (111, 2, 'नाले का नाम', NULL), (112, 2, 'झरने का नाम', NULL),
  (113, 2, 'क्या झरना पूरे साल चलता है?', NULL), (114, 2, 'साल में सूखे महीने', NULL),
  (115, 2, 'तालाब की परत', NULL), (116, 2, 'शीट की मोटाई (माइक्रोन)', NULL),
  (117, 2, 'चिनाई की दीवार की ऊँचाई (सेमी)', NULL), (118, 2, 'पानी के उपयोग', NULL),
  (119, 2, 'तालाब से सींची जाने वाली फसलें', 'लागू होने वाली हर फसल चुनें'), (120, 2, 'कौन सी सब्ज़ियाँ?', NULL),
  (121, 2, 'अदरक का क्षेत्र (हेक्टेयर)', NULL), (122, 2, 'क्या तालाब पर बाड़ है?', NULL),
  (123, 2, 'बाड़ की सामग्री', NULL), (124, 2, 'बाड़ बनने की तारीख', NULL),
  (125, 2, 'नमूना किसान के कुएँ में पानी का स्तर (मीटर)', NULL),
  (131, 2, 'प्रमाण', NULL), (132, 2, 'तालाब की फ़ोटो', NULL), (133, 2, 'आवक और निकास की फ़ोटो', NULL),
  (134, 2, 'कार्य आदेश (PDF)', NULL), (135, 2, 'देखभाल करने वाले के हस्ताक्षर', 'देखभाल करने वाले से हस्ताक्षर करवाएँ'),
  (141, 2, 'माप', NULL), (142, 2, 'लंबाई (मीटर)', NULL), (143, 2, 'चौड़ाई (मीटर)', NULL), (144, 2, 'गहराई (मीटर)', NULL),
  (145, 2, 'डिज़ाइन गहराई का आधा {m}', NULL), (146, 2, 'डिज़ाइन गहराई {m}', NULL),
  (147, 2, 'आधी गहराई पर भंडारण {m3}', NULL), (148, 2, 'पूरी गहराई पर भंडारण {m3}', NULL),
  (149, 2, 'गहराई के अनुसार भंडारण', NULL), (150, 2, 'डिज़ाइन आयतन {m3}', NULL),
  (201, 2, 'किसान कितने खेतों में खेती करता है?', NULL), (202, 2, 'खेत में सिंचाई', NULL),
  (203, 2, 'सिंचाई का मुख्य स्रोत', NULL), (204, 2, 'क्या किसान पशु पालता है?', NULL),
  (211, 2, 'खेत', NULL), (212, 2, 'उगाई गई फसल', NULL), (213, 2, 'खेत का क्षेत्रफल (हेक्टेयर)', NULL),
  (214, 2, 'अनुमानित उपज (क्विंटल)', NULL), (215, 2, 'खेत का स्थानीय नाम', NULL),
  (216, 2, 'मालिक का मोबाइल नंबर', NULL), (217, 2, 'उपयोग की गई सामग्री', NULL);

INSERT INTO dynamic_ui (id, form_id, language, window_type, section_id, sample_farmer, position,
  question, type, value, value_required, condition, dependency_flag, dependency, hint, mandatory)
SELECT d.id, d.form_id, t.language, d.window_type, d.section_id, d.sample_farmer, d.position,
  t.question, d.type, d.value, d.value_required, d.condition, d.dependency_flag, d.dependency,
  CASE WHEN d.hint = '' THEN '' ELSE COALESCE(t.hint, d.hint) END, d.mandatory
FROM dynamic_ui d JOIN srv_translations t ON t.id = d.id WHERE d.language = 1;

-- The server's own data -----------------------------------------------------------------------

-- username is the mobile number (SavedForm3 shows it as the web login).
CREATE TABLE srv_accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,
  lname TEXT NOT NULL DEFAULT '', mob_number TEXT NOT NULL UNIQUE, email TEXT NOT NULL DEFAULT '',
  username TEXT NOT NULL UNIQUE, password TEXT NOT NULL, org_name TEXT NOT NULL DEFAULT '',
  org_id TEXT NOT NULL DEFAULT '', state_id INTEGER REFERENCES mst_states(id),
  district_id INTEGER REFERENCES rel_state_districts(id), device_id TEXT NOT NULL DEFAULT '',
  device_name TEXT NOT NULL DEFAULT '', build_name TEXT NOT NULL DEFAULT '',
  app_version TEXT NOT NULL DEFAULT '', app_status TEXT NOT NULL DEFAULT '',
  source TEXT NOT NULL, created_at TEXT NOT NULL);
INSERT INTO srv_accounts (id, name, lname, mob_number, email, username, password, org_name, org_id,
  state_id, district_id, source, created_at) VALUES
  (1, 'Iaishah', 'Kharkongor', '9863012345', 'iaishah.kharkongor@example.org', '9863012345',
   'pond-survey-24', 'Green Commons Trust', '7', 1, 11, 'seed', '2024-06-03 09:15:00');

CREATE TABLE srv_farmers (id INTEGER PRIMARY KEY, name TEXT NOT NULL,
  village_id INTEGER NOT NULL REFERENCES rel_panchayat_villages(id), sample_farmer TEXT NOT NULL,
  total_ownland REAL NOT NULL, total_leasedland REAL NOT NULL, farmer_category TEXT NOT NULL);
INSERT INTO srv_farmers VALUES
  (5001, 'Kyrmen Lyngdoh', 11111, '1', 1.2, 0.4, 'Controlled'),
  (5002, 'Ibashisha Nongrum', 11112, '0', 0.8, 0.0, 'Programmed'),
  (5003, 'Donbok Syiem', 11211, '1', 2.0, 0.5, 'Programmed'),
  (5004, 'Salseng Marak', 12111, '0', 1.5, 0.2, 'Controlled'),
  (5005, 'Jengchang Sangma', 12112, '1', 0.9, 0.0, 'Programmed'),
  (5006, 'Ranjit Das', 21111, '0', 1.1, 0.3, 'Controlled');

-- primary_crop: 1 the farmer's main crop of that season, 0 another one.
CREATE TABLE srv_farmer_crops (farmer_id INTEGER NOT NULL REFERENCES srv_farmers(id),
  crop_id INTEGER NOT NULL REFERENCES crops(id), total_cropping_own_area REAL NOT NULL,
  total_cropping_leased_area REAL NOT NULL, total_crop_ad_own_area REAL NOT NULL,
  total_crop_ad_leased_area REAL NOT NULL, date TEXT NOT NULL, primary_crop TEXT NOT NULL,
  PRIMARY KEY (farmer_id, crop_id));
INSERT INTO srv_farmer_crops VALUES
  (5001, 1, 0.8, 0.4, 0.8, 0.4, '2025-07-14 10:30:00', '1'),
  (5001, 4, 0.5, 0.0, 0.4, 0.0, '2025-11-20 09:00:00', '1'),
  (5002, 2, 0.6, 0.0, 0.6, 0.0, '2025-07-02 11:45:00', '1'),
  (5002, 3, 0.2, 0.0, 0.1, 0.0, '2025-07-02 11:50:00', '0'),
  (5003, 1, 1.5, 0.5, 1.2, 0.5, '2025-06-28 08:20:00', '1'),
  (5003, 5, 0.6, 0.0, 0.6, 0.0, '2025-12-05 14:10:00', '1'),
  (5004, 1, 1.0, 0.2, 1.0, 0.2, '2025-07-21 16:00:00', '1'),
  (5005, 3, 0.4, 0.0, 0.4, 0.0, '2025-08-09 10:05:00', '1'),
  (5006, 1, 0.9, 0.3, 0.9, 0.3, '2025-07-11 09:40:00', '1'),
  (5006, 6, 0.7, 0.0, 0.5, 0.0, '2025-11-28 12:30:00', '1');

CREATE TABLE srv_structures (id INTEGER PRIMARY KEY, code TEXT NOT NULL UNIQUE, name TEXT NOT NULL);
INSERT INTO srv_structures VALUES
  (1, 'CCT', 'Continuous contour trench'), (2, 'FARMPOND', 'Farm pond'), (3, 'DUGPOND', 'Dug out pond'),
  (4, 'SB', 'Stone bund'), (5, 'FARMBUND', 'Farm bund'), (6, 'SUNKEN', 'Sunken pond'),
  (7, 'NADI', 'Nadi'), (8, 'PLANT', 'Plantation');

CREATE TABLE srv_app_versions (version TEXT PRIMARY KEY, released TEXT NOT NULL, notes TEXT NOT NULL);
INSERT INTO srv_app_versions VALUES
  ('1.0.0', '2024-05-20', 'First release');

-- Surveys received at survey/create.json: the posted `data` text as sent, who sent it (the main
-- sheet's user_id) and its review state ('0' pending, '1' approved, '2' rejected), which the
-- notification list reports.
CREATE TABLE srv_surveys (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL,
  data TEXT NOT NULL, received_at TEXT NOT NULL, approve_status TEXT NOT NULL DEFAULT '0',
  reject_reason TEXT NOT NULL DEFAULT '');

-- Issue 10: forms of the older upload (SavedForm) received at /api/save-form: the form's id and
-- user id, and every posted field as a JSON object.
CREATE TABLE srv_saved_forms (id INTEGER PRIMARY KEY AUTOINCREMENT, form_id TEXT NOT NULL,
  uid TEXT NOT NULL, fields TEXT NOT NULL, received_at TEXT NOT NULL);

-- Issue 11: the offline maps and PDF reports of maps.example (MapsRoutes), per block of
-- rel_district_blocks: the point its map is centred on, and which files the server has (1 or 0).
CREATE TABLE srv_block_maps (block_id INTEGER PRIMARY KEY REFERENCES rel_district_blocks(id),
  lat REAL NOT NULL, lon REAL NOT NULL, mbtiles INTEGER NOT NULL, pdf_public INTEGER NOT NULL,
  pdf_individual INTEGER NOT NULL);
INSERT INTO srv_block_maps VALUES
  (111, 25.5480, 91.8590, 1, 1, 1), (112, 25.4470, 91.7560, 0, 1, 0),
  (121, 25.5760, 90.2350, 1, 0, 0), (211, 26.0390, 91.6110, 0, 0, 0);

-- Issue 8: the messages that notification/list.json sends with the user's surveys, to one account
-- (user_id) or, with user_id NULL, to every user.
CREATE TABLE srv_notifications (id INTEGER PRIMARY KEY, user_id INTEGER REFERENCES srv_accounts(id),
  notify_text TEXT NOT NULL, notify_date TEXT NOT NULL);
INSERT INTO srv_notifications VALUES
  (1, NULL, 'The survey season 2025-26 is open: send your saved forms from <b>Saved forms</b>.', '2025-06-02 09:00:00'),
  (2, 1, 'Farm pond surveys of Mawphlang block are reviewed every Friday.', '2025-06-10 10:30:00');

-- Issue 9: two more outputs on the Farm Pond's measurements page. A bare number in a formula is the
-- saved answer to that question on the form's first page (104, the households); a formula may
-- give text.
INSERT INTO dynamic_ui (id, form_id, language, section_id, sample_farmer, position, question, type,
  value, condition, dependency_flag, dependency, hint, mandatory) VALUES
  (151, 1, 1, 3, '0', 11, 'Storage per household {m3}', 'output', '', '<148>delimit/delimit104', '0', '', '', '0'),
  (152, 1, 1, 3, '0', 12, 'Size of the pond', 'output', '', '<148>delimit>delimit{1000}delimit?delimit{"large"}delimit:delimit{"small"}', '0', '', '', '0'),
  (151, 1, 2, 3, '0', 11, 'प्रति परिवार भंडारण {m3}', 'output', '', '<148>delimit/delimit104', '0', '', '', '0'),
  (152, 1, 2, 3, '0', 12, 'तालाब का आकार', 'output', '', '<148>delimit>delimit{1000}delimit?delimit{"large"}delimit:delimit{"small"}', '0', '', '', '0');
