-- The sample source databases: shop (tables with keys, a unique index, checks and defaults, a view, a procedure,
-- a function, a trigger and rows; latest_orders returns a result set, which the translator does not know) and
-- inventory (one small table).
CREATE DATABASE shop;
USE shop;
CREATE TABLE customers (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(50) NOT NULL,
  email VARCHAR(100),
  `level` INT DEFAULT 1,
  created DATETIME DEFAULT CURRENT_TIMESTAMP,
  UNIQUE KEY customers_email_uk (email)
);
CREATE TABLE orders (
  id INT AUTO_INCREMENT PRIMARY KEY,
  customer_id INT NOT NULL,
  amount DECIMAL(10,2) NOT NULL DEFAULT 0,
  status VARCHAR(10) DEFAULT 'NEW',
  note_for_the_delivery_driver_at_the_door VARCHAR(200),
  ordered DATETIME,
  CONSTRAINT orders_amount_ck CHECK (amount >= 0),
  CONSTRAINT orders_customer_fk FOREIGN KEY (customer_id) REFERENCES customers (id)
);
CREATE VIEW big_orders AS
  SELECT o.id, c.name, o.amount FROM orders o JOIN customers c ON c.id = o.customer_id WHERE o.amount > 100;
DELIMITER //
CREATE PROCEDURE add_customer(IN p_name VARCHAR(50), IN p_email VARCHAR(100))
BEGIN
  INSERT INTO customers (name, email) VALUES (p_name, p_email);
END//
CREATE FUNCTION customer_total(p_id INT) RETURNS DECIMAL(12,2)
READS SQL DATA
BEGIN
  DECLARE total DECIMAL(12,2);
  SELECT IFNULL(SUM(amount), 0) INTO total FROM orders WHERE customer_id = p_id;
  RETURN total;
END//
CREATE PROCEDURE latest_orders(IN p_count INT)
BEGIN
  SELECT id, amount FROM orders ORDER BY ordered DESC LIMIT p_count;
END//
CREATE TRIGGER orders_status_bi BEFORE INSERT ON orders FOR EACH ROW
BEGIN
  SET NEW.status = UPPER(NEW.status);
END//
DELIMITER ;
INSERT INTO customers (name, email, `level`, created) VALUES
  ('Ada', 'ada@example.com', 3, '2024-01-02 10:00:00'),
  ('Brian', 'brian@example.com', 1, '2024-02-03 11:30:00'),
  ('Chen', NULL, 2, '2024-03-04 12:45:00');
INSERT INTO orders (customer_id, amount, status, note_for_the_delivery_driver_at_the_door, ordered) VALUES
  (1, 250.00, 'paid', 'Leave at the door', '2024-04-01 09:00:00'),
  (1, 19.99, 'new', NULL, '2024-04-02 09:15:00'),
  (2, 120.50, 'shipped', 'Ring twice', '2024-04-03 17:20:00'),
  (3, 0.00, 'new', NULL, NULL);

CREATE DATABASE inventory;
USE inventory;
CREATE TABLE items (sku VARCHAR(20) PRIMARY KEY, qty INT NOT NULL DEFAULT 0);
INSERT INTO items VALUES ('A-1', 5), ('B-2', 0);

CREATE USER migr IDENTIFIED BY 'migr';
GRANT ALL PRIVILEGES ON *.* TO migr;
CREATE USER shop_app IDENTIFIED BY 'shop_app';
GRANT SELECT, INSERT, UPDATE ON shop.* TO shop_app;
