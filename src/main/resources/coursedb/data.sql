INSERT INTO course (id, title) VALUES (1, 'Databases');
INSERT INTO course (id, title) VALUES (2, 'Software Engineering');
INSERT INTO course (id, title) VALUES (3, 'Operating Systems');
